/*
 * Signs a user in with a name and password and fills the shared User instance. The sign-in button
 * checks both fields, shows a progress dialog and posts the URL-encoded credentials as a form
 * body. Above API level 10, a JSONClient subclass sends the post and loginListen reads the reply,
 * and userListen then loads the user's details. On older levels one worker thread does the post
 * and the details fetch in turn and reports back on the UI thread. An "ok" status stores the user
 * id and session id; "failed" decodes the server's message into err.
 */
package com.web.tv;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

public class Login extends SherlockActivity {
	EditText login;
	/**
	 * Shared User from getInstance. Success is judged by its isUserLogin, and initWithJsonObject
	 * replaces this reference with whatever it returns.
	 */
	User userauth=User.getInstance();
	ProgressDialog dialog=null;
	/**
	 * Message from a "failed" reply, shown in a toast; it stays null when the status is neither
	 * "ok" nor "failed".
	 */
	String err=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		login =(EditText)findViewById(R.id.login);
		login.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		Button signin = (Button) findViewById(R.id.signin);
		signin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// These locals shadow the login field; both fields are read again on every click.
				EditText login = (EditText) findViewById(R.id.login);
				EditText pass = (EditText) findViewById(R.id.Pass);

				final String username = login.getText().toString();
				final String password = pass.getText().toString();
				// An empty name or password stops here with a toast, before the dialog is shown or
				// any request is made.
				if (username.isEmpty() || password.isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"Please Enter the UserName and Password",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						dialog = ProgressDialog.show(Login.this, "",
								"Loading..Please wait..", true);
						// Encoding keeps "&" or "=" inside a value from splitting the form body
						// into extra fields; for example "a&b" is sent as "a%26b".
						String encodelogin = URLEncoder.encode(username, "UTF-8");
						String encodepass = URLEncoder.encode(password, "UTF-8");
						final String finalUrl="http://videoportal.example/api/auth.php?api_key=YOUR_API_KEY&mode=login";		
						// The name and password go in the POST body, not in the URL
						final HttpPost post = new HttpPost(finalUrl);
						StringEntity body = new StringEntity("username="+encodelogin+"&password="+encodepass);
						body.setContentType("application/x-www-form-urlencoded");
						post.setEntity(body);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							// doInBackground is overridden so the task sends this prepared POST
							// and returns the reply body as text; any exception makes the result
							// null.
							JSONClient client = new JSONClient(getApplicationContext(),loginListen){
								@Override
								protected String doInBackground(String... urls) {
									try {
										return httpclient.execute(post, new BasicResponseHandler());
									} catch (Exception e) {
										return null;
									}
								}
							};
							client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, finalUrl);
						}else{
							new Thread(new Runnable(){
								public void run() {
									try{
										Log.i("Api-Level", "10");
										GetData data = new GetData();
										// The post uses GetData's static httpclient, while the
										// details fetch below goes through the instance method
										// getResponse.
										String JsonString =GetData.httpclient.execute(post, new BasicResponseHandler());
										JSONObject jObject = new JSONObject(JsonString);
										String status = jObject.optString("status");
										String session = jObject.optString("sess_id");	
										Log.i("status", status);
										// Details are fetched on this same thread only after the
										// id is stored, because the details request is built from
										// it.
										if(status.equals("ok")){
											String id = jObject.optString("userid");							
											userauth.setUserId(id);
											userauth.setSessionId(session);
											//Get User Details
											String userJson =data.getResponse("http://videoportal.example/api/get.php?api_key=YOUR_API_KEY&mode=getUser&userid="+userauth.getUserId());
											JSONObject userObject = new JSONObject(userJson);
											userauth =userauth.initWithJsonObject(userObject);
										}else if(status.equals("failed")){
											err= CB_Functions.DecodeString(jObject.optString("msg"));
										}
										// The outcome is shown on the UI thread. On success the
										// activity finishes first; the toast uses the application
										// context, so it can still appear after finish().
										runOnUiThread(new Runnable() {
							                @Override
							                public void run() {
							                	if(userauth.isUserLogin() == true){
							                		dialog.dismiss();
													finish();
													Toast.makeText(getApplicationContext(), "Successfully login", Toast.LENGTH_LONG).show();
												}else{
													dialog.dismiss();
													Toast.makeText(getApplicationContext(),err, Toast.LENGTH_LONG).show();												
												}
							                }
							            }); 
									}catch(Exception e){
										// On an exception the dialog is dismissed and only a log
										// line is printed; no toast is shown.
										dialog.dismiss();
										System.out.println("Exception Login Check: " + e.getMessage());
									}
								}
							}).start();
						}
						
					} catch (Exception e) {
						System.out.println("Login : "+e.getMessage());
					}
				}
			}
		});
	
	}
	GetJSONListener loginListen = new GetJSONListener(){
		public void onRemoteCallComplete(String jsonFromNet){	
		// The dialog is dismissed before parsing so it goes away even if the reply cannot be read.
		dialog.dismiss();
		try{
        	JSONObject jObject = new JSONObject(jsonFromNet);
        	String status = jObject.optString("status");
			String session = jObject.optString("sess_id");

			Log.i("status", status);
		
			if(status.equals("ok")){
				String id = jObject.optString("userid");							
				userauth.setUserId(id);
				userauth.setSessionId(session);
				//Get User Details
				JSONClient client = new JSONClient(Login.this.getApplicationContext(),userListen);
				client.execute("http://videoportal.example/api/get.php?api_key=YOUR_API_KEY&mode=getUser&userid="+userauth.getUserId());
			}else if(status.equals("failed")){
				err= CB_Functions.DecodeString(jObject.optString("msg"));
			}
			
			if(userauth.isUserLogin() == true){
				finish();
				Toast.makeText(getApplicationContext(), "Successfully login", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(),err, Toast.LENGTH_LONG).show();												
			}
			
        }catch(Exception e){System.out.println("Login Check " + e.getMessage());}
	}
	};	
	/**
	 * Replaces userauth with the User built from the details reply; a parse failure is only
	 * printed.
	 */
	GetJSONListener userListen = new GetJSONListener(){
		public void onRemoteCallComplete(String jsonFromNet){	
		try{         	
        	JSONObject userObject = new JSONObject(jsonFromNet);
        	userauth = userauth.initWithJsonObject(userObject);
			
        }catch(Exception e){System.out.println("Login Check " + e.getMessage());}
	}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar's home button, enabled by setDisplayHomeAsUpEnabled in onCreate,
			// closes this screen.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}	
}
