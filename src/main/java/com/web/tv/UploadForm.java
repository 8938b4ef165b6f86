/*
 * Builds an editable metadata form for the Video passed in the intent from a field list fetched
 * from the server, then posts the entered values back. onCreate fetches the field groups through
 * JSONClient on newer API levels or a plain thread on older ones. Both paths fill objlist with
 * plain TextView group headers and CB_* field widgets, then call getUpload to show them in the
 * list. Tapping a row opens a category list, a date picker or the field's radio group in the
 * shared Dialog. The Upload action first runs readFormValues to copy widget values into vid.map,
 * then UploadformResponse posts that map.
 */
package com.web.tv;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.CB.CB_RadioGroup;
import com.web.tv.CB.CB_TextField;
import com.web.tv.CB.CB_TextView;
import com.web.tv.adapter.CustomListAdapter;
import com.web.tv.adapter.LazyAdapterGroup;
import com.web.tv.classes.Category;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadForm extends SherlockActivity {

	/**
	 * Rows of the form in display order: plain TextView group headers mixed with CB_TextField,
	 * CB_TextView and CB_RadioGroup widgets. List positions index straight into it.
	 */
	ArrayList<Object> objlist= new ArrayList<Object>();
	/**
	 * Category names shown in the picker. Index i here must name the same category as index i of
	 * categorylist.
	 */
	ArrayList<String> finalcategorylist;
	User userauth = User.getInstance();
	ListView list;
	Video vid;
	ArrayList<Category> categorylist;
	/**
	 * One Dialog reused by every row that opens a picker; each tap replaces its title and content
	 * view.
	 */
	Dialog dio;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem upload = menu.add("Upload");
		upload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.upload_form);

		// The lists are copied so the removals below leave the lists held by Videos unchanged.
		finalcategorylist = new ArrayList<String>(Videos.finalcategorylist);
		categorylist = new ArrayList<Category>(Videos.categortarraylist);
		// The first entry is dropped from both copies together, which keeps the two lists aligned
		// by index for the picker in getUpload.
		finalcategorylist.remove(0);
		categorylist.remove(0);
		
		// Any map that came with the serialized Video is replaced by an empty one, so only values
		// read from this form are sent.
		vid = (Video)getIntent().getSerializableExtra("video");
		vid.map = new HashMap<String,String>();
		dio = new Dialog(this);
		
		ActionBar bar = getSupportActionBar();
		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
		bar.setBackgroundDrawable(d);
		
		// API levels above GINGERBREAD_MR1 run the request through an AsyncTask on the serial
		// executor, which executeOnExecutor needs; older ones take the thread branch.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			JSONClient client = new JSONClient(getApplication(), uploderListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[]{"https://media.example/api/get.php?api_key=API_KEY_PLACEHOLDER&mode=getFields"});  
		}
		else
		{
			// Older API levels fetch and parse the form fields on a plain thread
			new Thread ( new Runnable() {
				@Override
				public void run() {
					try {
						// Gives this worker thread a Looper, which objects that create a Handler
						// when built need.
						Looper.prepare();
						String getUploderUrl ="https://media.example/api/get.php?api_key=API_KEY_PLACEHOLDER&mode=getFields";
						Log.i("Api-Level", "10");
						GetData data= new GetData();
						String JsonString = data.getResponse(getUploderUrl);
						JSONArray jArray = new JSONArray(JsonString);
						for (int i = 0; i < jArray.length(); i++){
							JSONObject jObject = jArray.getJSONObject(i);
							String name = jObject.optString("group_name");
							// Group names become plain TextView headers; the CB-typed checks in
							// readFormValues and getFieldForId skip them.
							TextView tv = new TextView(getApplicationContext());
							tv.setText(CB_Functions.DecodeString(name));
							objlist.add(tv);
							JSONArray fieldsArray = jObject.getJSONArray("fields");
							for (int j = 0; j < fieldsArray.length(); j++){
								JSONObject fieldObject = fieldsArray.getJSONObject(j);
								String type = fieldObject.optString("type");
								String id = fieldObject.optString("id");
								// Text types become CB_TextField widgets, except "datecreated",
								// which becomes a CB_TextView so that tapping it opens the date
								// picker. Types not handled here add no row.
								if(type.equals("textfield") || type.equals("textarea") || type.equals("password")){
									if(id.equals("datecreated"))
									{
										CB_TextView textview = new CB_TextView(getApplicationContext());
										textview = textview.initWithJsonObject(fieldObject);
										objlist.add(textview);
									}
									else{
										CB_TextField textfield = new CB_TextField(getApplicationContext());
										textfield = textfield.initWithJsonObject(fieldObject);
										objlist.add(textfield);
									}
								}else if(type.equals("radiobutton") || type.equals("dropdown")){
									CB_RadioGroup radiogroup = new  CB_RadioGroup(getApplicationContext());
									radiogroup.initWithJsonObject(fieldObject);
									objlist.add(radiogroup);
								}else if(type.equals("checkbox")){
									CB_TextView textview = new CB_TextView(getApplicationContext());
									textview = textview.initWithJsonObject(fieldObject);
									objlist.add(textview);
								}
							}
						}
						// getUpload touches the ListView, so it is posted to the UI thread.
						runOnUiThread(new Runnable() {
	            			public void run() {
	            				getUpload();
	            			}
	            		});
					}
					catch (Exception e) {
						// Any failure only prints the message, and the list is never filled.
						System.out.println("UploderForm Exception: "+e.getMessage());
					}
				}
			}).start();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matches the title given to the item in onCreateOptionsMenu. The form is read into
		// vid.map before the post starts, because the task only reads the map.
		if(item.getTitle().equals("Upload"))
		{
			readFormValues();
			new UploadformResponse().execute();
		}
		return true;
	}
	
	/**
	 * Posts vid.map plus the video id as a UTF-8 form body, then reports the server's JSON reply
	 * as a toast.
	 */
	class UploadformResponse extends AsyncTask<Void, Integer, String>{
		/**
		 * The progress dialog appears as soon as the task object is built, which happens on the UI
		 * thread in onOptionsItemSelected.
		 */
		private final ProgressDialog dialog = ProgressDialog.show(UploadForm.this, "", "Saving data to server. Please wait...", true);
		protected String doInBackground(Void... params) {
			
			String responseBody = null;
			HttpPost httppost = new HttpPost("https://media.example/api/put.php?api_key=API_KEY_PLACEHOLDER&mode=update_video");			
			try{							
				// Each map entry becomes one form pair, so only fields that readFormValues stored
				// are sent.
				Iterator<Map.Entry<String, String>> it = vid.map.entrySet().iterator();
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(vid.map.size());
			    while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
		        	String key = pairs.getKey();
		    		String value = pairs.getValue();
		    		nameValuePairs.add(new BasicNameValuePair(key, value));
			    }
			    // The video id is added on every request, whatever the map holds.
			    nameValuePairs.add(new BasicNameValuePair("videoid",vid.getId()));
			    Log.i("nameValuePairs", ""+nameValuePairs);
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			    // Execute HTTP Post Request
			    ResponseHandler<String> responseHandler=new BasicResponseHandler();
				// Uses the shared client of the same request path chosen by API level in onCreate.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
					responseBody = JSONClient.httpclient.execute(httppost, responseHandler);
				else
					responseBody = GetData.httpclient.execute(httppost, responseHandler);
			    
			}
			catch(IOException e)
			{
				Log.e(e.getClass().getName(), e.getMessage(), e);				
			}
			
			dialog.dismiss();
			return responseBody;
		}

		 /**
		  * If the server answers with "error", the decoded text is shown and the form stays open.
		  * If it answers with "msg", the text is shown and the activity closes. If it answers with
		  * neither, nothing happens. A null body (after an IOException) fails to parse, and the
		  * catch only prints the message.
		  */
		 @Override
	        protected void onPostExecute(String Response) {
	        	try
	        	{
	        		JSONObject object = new JSONObject(Response);
					if(!object.isNull("error"))
					{
						String msg = object.optString("error");
						Toast.makeText(getApplicationContext(),CB_Functions.DecodeString(msg),Toast.LENGTH_LONG).show();
					}
					else if(!object.isNull("msg"))
					{
						String msg = object.optString("msg");
						Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
						finish();
					}
	        	}
	            catch(Exception e)
            	{
            		System.out.println("Exception ."+e.getMessage());
            	}
	        }
	}	
	
	/**
	 * Copies widget values into vid.map under each widget's name. Empty values are skipped, and
	 * entries are only added or overwritten, so a field emptied after an earlier Upload keeps its
	 * earlier map value.
	 */
	public void readFormValues()
	{
		for(int i=0;i<objlist.size();i++)
		{
	    	Object field = objlist.get(i);
	    	if(field instanceof CB_TextField)
	    	{
	    		CB_TextField textField = (CB_TextField)field;
	        	String key = textField.getName();
	    		String value = textField.getText().toString();
	    		if(value!=null && value.length() > 0)
	    		vid.map.put(key, value);
	    	}
	    	else if(field instanceof CB_RadioGroup)
	    	{
	    		CB_RadioGroup radiogroup = (CB_RadioGroup) field;
	        	String key = radiogroup.getName();
	    		String value = radiogroup.getCheckedValue();
	    		if(value!=null && value.length() > 0)
	    		vid.map.put(key, value);
	    	}
	    	else if(field instanceof CB_TextView)
	    	{
	    		CB_TextView textView = (CB_TextView) field;
	        	String key = textView.getName();
	    		String value = textView.getText().toString();
	    		// A picked value wins over the displayed text. For a category this means the
	    		// category id is stored, not its name.
	    		if(textView.getSelectedValue()!=null)
	    		{
	    			value = textView.getSelectedValue().toString();
	    		}
	    		// With nothing picked, text equal to the view's title (its label) is not stored.
	    		if(value!=null && value.length() > 0 && (textView.getSelectedValue()!=null || !value.equals(textView.getTitle())))
	    		{
	    			vid.map.put(key, value);
	    		}
	    	}
		}
		Log.i("MAP", ""+vid.map);
	}

	/**
	 * Writes each non-null map value back into the widget found by its field id: text for
	 * CB_TextField and CB_TextView, the checked value for anything else.
	 */
	public void fillFormFromMap()
	{
				Iterator<Map.Entry<String, String>> it = vid.map.entrySet().iterator();

			    while (it.hasNext()) {
					Map.Entry<String, String> pairs = it.next();
			        String key = pairs.getKey();
			        String value = pairs.getValue();
			        if(value!=null)
			        {
			        Log.i(key, value);
			        // The map key is matched against field ids, while readFormValues stores values
			        // under widget names.
			        Object field=getFieldForId(key);
			        	if(field instanceof CB_TextField)
			        	{
			        		CB_TextField obj = (CB_TextField)field;
			        		obj.setText(value);
			        	}
			        	else if(field instanceof CB_TextView)
			        	{
			        		CB_TextView obj = (CB_TextView)field;
			        		obj.setText(value);
			        	}
			        	else
			        	{
			        		CB_RadioGroup obj = (CB_RadioGroup)field;
			        		obj.setCheckedValue(value);
			        	}
			        }
			    }
	}
	
	/**
	 * Linear search of objlist for the first CB widget whose field id equals id. It returns null
	 * when none matches, or when the list is still empty.
	 */
	public Object getFieldForId(String id)
	{
		for(int i=0;i<objlist.size();i++)
		{
	    	Object field = objlist.get(i);
	    	if(field instanceof CB_TextView)
	    	{
	    		CB_TextView view = (CB_TextView)field;
	    		if(view.getFieldId().equals(id))
	    		{
	    			return view;
	    		}
	    	}
	    	else if(field instanceof CB_TextField)
	    	{
	    		CB_TextField view = (CB_TextField) field;
	        	if(view.getFieldId().equals(id))
	    		{
	    			return view;
	    		}
	    	}
	    	else if(field instanceof CB_RadioGroup)
	    	{
	    		CB_RadioGroup view = (CB_RadioGroup) field;
	        	if(view.getFieldId().equals(id))
	    		{
	    			return view;
	    		}
	    	}
		}
		return null;
	}
	
	/**
	 * Callback for the newer-API request path. It builds the same rows as the thread branch in
	 * onCreate, and already runs where it can touch views.
	 */
	GetJSONListener uploderListen = new GetJSONListener() {

		public void onRemoteCallComplete(String jsonFromNet) {
			try{
				JSONArray jArray = new JSONArray(jsonFromNet);
				for (int i = 0; i < jArray.length(); i++){
					JSONObject jObject = jArray.getJSONObject(i);
					String name = jObject.optString("group_name");
					TextView tv = new TextView(getApplicationContext());
					tv.setText(CB_Functions.DecodeString(name));
					objlist.add(tv);
					JSONArray fieldsArray = jObject.getJSONArray("fields");
					for (int j = 0; j < fieldsArray.length(); j++){
						JSONObject fieldObject = fieldsArray.getJSONObject(j);
						String type = fieldObject.optString("type");
						String id = fieldObject.optString("id");
						if(type.equals("textfield") || type.equals("textarea") || type.equals("password")){
							if(id.equals("datecreated"))
							{
							CB_TextView textview = new CB_TextView(getApplicationContext());
							textview = textview.initWithJsonObject(fieldObject);
							objlist.add(textview);
							}
							else{
								CB_TextField textfield = new CB_TextField(getApplicationContext());
								textfield = textfield.initWithJsonObject(fieldObject);
								objlist.add(textfield);
							}
						}else if(type.equals("radiobutton") || type.equals("dropdown")){
							CB_RadioGroup radiogroup = new  CB_RadioGroup(getApplicationContext());
							radiogroup.initWithJsonObject(fieldObject);
							objlist.add(radiogroup);
						}else if(type.equals("checkbox")){
							CB_TextView textview = new CB_TextView(getApplicationContext());
							textview = textview.initWithJsonObject(fieldObject);
							objlist.add(textview);
						}
					}
				}
				// Binding happens only after every group has parsed; a JSON error leaves the list
				// unbound.
				getUpload();
			}
			catch(Exception e)
			{
				System.out.println("Exception is "+e.getMessage());
			}
			
		}
	};
	
	/**
	 * Binds objlist to the group list and routes taps by widget type. The tap position is used
	 * directly as an objlist index, so the adapter must show one row per entry in the same order.
	 */
	public void getUpload()
	{
		list = (ListView)findViewById(R.id.group1);
		LazyAdapterGroup adapter = new LazyAdapterGroup(UploadForm.this,objlist);
		list.setDividerHeight(3);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	    	{
				final Object field = objlist.get(position);
				  if(field instanceof CB_TextView)
				  {
					  // showDialog(1) reaches onCreateDialog, which builds the date picker.
					  if(((CB_TextView)field).getFieldId().equals("datecreated"))
						  showDialog(1);
					  else
					  {
					  dio.setTitle(((CB_TextView)field).getTitle());
					  // A fresh category list is built on each tap over finalcategorylist. The
					  // tapped position is looked up in categorylist, which works because the two
					  // lists are aligned.
					  ListView list = new ListView(getApplication());
					  CustomListAdapter listAdapter = new CustomListAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, finalcategorylist);
			      	  list.setAdapter(listAdapter);
			      	  list.setDivider(new ColorDrawable(0xffCCCCCC));
			      	  list.setDividerHeight(1);
			      	  list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							public void onItemClick(AdapterView<?> arg0, View v, int pos,long arg3) 
							{
									// The row shows the category name and keeps its id as the
									// selected value. The title is also set to the name, so later
									// taps show it as the dialog title.
									Category selected = categorylist.get(pos);
									CB_TextView tV = (CB_TextView)field;
									tV.setText(selected.getCategoryname());
									tV.setSelectedValue(selected.getCategoryid());
									tV.setTitle(selected.getCategoryname());
									dio.dismiss();
							}
						});
						dio.setContentView(list);
						dio.show();
					  }
				}
				else if(field instanceof CB_RadioGroup)
				{
					final CB_RadioGroup radio = (CB_RadioGroup)field;
					radio.setClickable(true);
					dio.setTitle(radio.getTitle());
					// Checking any option closes the dialog; the choice stays on the radio group
					// for readFormValues.
					radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
					{
				        public void onCheckedChanged(RadioGroup group, int checkedId) 
				        {	
				        	dio.dismiss();
				        }
				    });
					// Only the country group is wrapped in a ScrollView. The first time, it has no
					// parent and gets a new wrapper. Later it is reused from its parent, since a
					// view can belong to only one parent.
					if(radio.getFieldId().equals("country"))
					{
						ScrollView sview = (ScrollView)radio.getParent();
						if(sview==null)
						{
							sview = new ScrollView(getApplicationContext());
							sview.addView(radio);
						}
						dio.setContentView(sview);
					}
					else
						dio.setContentView(radio);
					dio.show();
				}
				else
				{
					Log.i("pos", ""+position);
					Log.i("Field", ""+field);
				}
			}
		});
	}
	
	/**
	 * Id 1 is the date picker for "datecreated", opened at the current date. Other ids fall
	 * through to the default handling.
	 */
	protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        switch (id) {
        case 1:
            return new DatePickerDialog(this, 
                        ondate, 
                        c.get(Calendar.YEAR), 
                        c.get(Calendar.MONTH), 
                        c.get(Calendar.DAY_OF_MONTH));
        }
        return super.onCreateDialog(id);
    }
	
    /**
     * Formats the picked date as year-month-day without zero padding; for example, month index 2
     * and day 5 become "-3-5". It writes that string to every "datecreated" CB_TextView in objlist
     * as its text, its selected value and its title.
     */
    DatePickerDialog.OnDateSetListener  ondate = new DatePickerDialog.OnDateSetListener() 
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
        	// monthOfYear is zero-based
        	String Date = new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
        	for(int i = 0;i<objlist.size();i++)
        	{
        		Object field = objlist.get(i);
        		if(field instanceof CB_TextView)
        		{
        			CB_TextView txt = (CB_TextView)field;
        			if(txt.getFieldId().equals("datecreated"))
        			{
        				txt.setText(Date);
        				txt.setSelectedValue(Date);
        				txt.setTitle(Date);
        			}
        		}
        	}
        }
    };
}
