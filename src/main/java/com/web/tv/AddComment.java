/*
 * Screen for writing a comment on one video, whose id comes from the intent extra "VideoId". The
 * "Done" action item reads the text field and rejects empty input with a toast. Otherwise it
 * URL-encodes the text and sends it, with the video id, as query parameters of a put request. The
 * first string of the reply's "msg" array is shown as a toast and the activity closes. On API 11
 * and up the reply arrives through addtoCommentlisten; on older levels a thread fetches it and
 * posts the toast to the UI thread. Home-as-up closes the screen without sending.
 */
package com.web.tv;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddComment extends SherlockActivity{

	EditText addComment;
	/**
	 * Holds the raw text first, then its URL-encoded form; the fallback thread reads the encoded
	 * value.
	 */
	String commentString;
	/**
	 * msg is written by the fallback thread and read by the runnable it posts to the UI thread.
	 */
	String vidId,msg;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is matched later by its title, so this string must stay identical to the one in
		// onOptionsItemSelected.
		menu.add("Done").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getTitle().equals("Done")){
			try {
				commentString=addComment.getText().toString();
				
				// Only the empty string is rejected; whitespace-only text passes, and for example
				// two spaces are sent as "++".
				if(commentString.isEmpty()){
					Toast.makeText(getApplicationContext(), "Please Enter the Comment", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Encoding keeps the text from breaking the query, e.g. "a&b c" becomes
					// "a%26b+c"; an encoding exception lands in the outer catch.
					commentString= URLEncoder.encode(commentString, "UTF-8");
					
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						JSONClient client = new JSONClient(getApplicationContext(), addtoCommentlisten);
						
						String base_url="http://tv.example/api/put.php?api_key=YOUR_API_KEY&mode=addComment&type=v&obj_id="+vidId+"&comment="+commentString;
						// The reply is handled in addtoCommentlisten.
						client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, base_url);
					}
					else{
						// API 10 and below: post on a plain thread
						new Thread(new Runnable() {
							public void run() {
								try {
									Log.i("Api-Level", "10");
									GetData data = new GetData();
									String JsonString = data.getResponse("http://tv.example/api/put.php?api_key=YOUR_API_KEY&mode=addComment&type=v&obj_id="+vidId+"&comment="+commentString);
									JSONObject json =new JSONObject(JsonString);
									// The reply must be an object with a "msg" array; if it is
									// missing, the exception is logged and the screen stays open.
									JSONArray msgarray =  json.getJSONArray("msg");
									msg=msgarray.getString(0);
									
									runOnUiThread(new Runnable() {
				    					
										
										public void run() {
											Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
											finish();
										}
									});
									
								} catch (Exception e) {
									System.out.println("Exception checkAuth: " + e.getMessage());
								}
							}
						}).start();
					}
					
					
					
				}
				
			} catch (Exception e) {
				System.out.println("Encode Exception :"+ e.getMessage());
			}
		}
		
		// Runs after the Done branch as well; only the home item finishes here without sending.
		switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            break;
        }
		
		return super.onOptionsItemSelected(item);
	}
	
	GetJSONListener addtoCommentlisten = new GetJSONListener() {
		
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			// Same parsing as the fallback path; on failure nothing is shown and the activity
			// remains open so the user can retry.
			try
			{
				JSONObject json =new JSONObject(jsonFromNet);
				JSONArray msgarray =  json.getJSONArray("msg");
				String msg=msgarray.getString(0);
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT).show();
				finish();
				
			}
			catch (Exception e) {
				System.out.println("AddComment Exception :"+ e.getMessage());
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    // Set before setContentView so the layout is inflated with this theme.
	    setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.add_comment);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		addComment=(EditText)findViewById(R.id.addComment);
		// Read once; every send uses this value as obj_id.
		vidId= getIntent().getStringExtra("VideoId");
		
	}
	
}
