/*
 * Shows a profile list for the uploader of the video passed in the hosting activity's intent. When
 * the view is created, a User is seeded from the uploader fields the Video already carries and the
 * list is drawn at once. The full user record is then requested by id, and when its JSON arrives
 * the User is rebuilt and the list drawn again. On API 11 and up the request goes through
 * JSONClient, with aboutListen as the callback; on older levels a plain thread fetches it with
 * GetData and posts the redraw to the UI thread. Tapping the second row opens Userview with the
 * current User.
 */
package com.web.tv;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvotec.www.R;
import com.web.tv.adapter.userAdapter;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import org.json.JSONObject;

public class AboutTab extends SherlockFragment{
	/**
	 * Read from the activity intent extra "Video"; onViewCreated uses it with no null check, so
	 * the hosting activity must supply it.
	 */
	Video vid = null;
	/**
	 * Starts as a copy of the video's uploader fields and is replaced by whatever
	 * initWithJsonObject returns for the server reply.
	 */
	User userobj;
	ListView list;
	
	public SherlockFragmentActivity getSherlockActivity(){
		return super.getSherlockActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about, container, false);
		return view;
 	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
	
		// A missing extra yields null here, and the vid.getUserID() call below then throws.
		vid = (Video) getActivity().getIntent().getSerializableExtra("Video");
		
		userobj = new User();
		
		userobj.setUserId(vid.getUserID());
		userobj.setUserName(vid.getUserName());
		userobj.setProfileHits(vid.getProfileHits());
		userobj.setTotalVideos(vid.getTotalVideos());
		userobj.setDisplayName(vid.getDisplayName());
		userobj.setAvators(vid.getAvators());
		
		// Draws once with the seeded fields so the list has content while the request is in
		// flight.
		AboutTabLoad();
		abouttab(vid.getUserID());
	}
	
	/**
	 * JSONClient callback; a parse failure is only printed, so the seeded list stays on screen.
	 */
	GetJSONListener aboutListen = new GetJSONListener() {
		
		public void onRemoteCallComplete(String jsonFromNet) {
			
			try {
				
				JSONObject jObject = new JSONObject(jsonFromNet);
				userobj = userobj.initWithJsonObject(jObject);
				AboutTabLoad();
				
				
			} catch (Exception e) {
				System.out.println("About Exception :"+ e.getMessage());
			}
			
		}
	};

	public void abouttab(final String userid) {
		
		// SDK_INT above GINGERBREAD_MR1 means API 11 or newer, where AsyncTask.executeOnExecutor
		// exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			JSONClient getAboutAsync = new JSONClient(getActivity(), aboutListen);
			String base_url="http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getUser&userid="+userid;
			getAboutAsync.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, base_url);
		}
		else{
			// API 10 and below: fetch on a plain thread
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.i("Api-Level", "10");
						GetData data = new GetData();
						String JsonString = data.getResponse("http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getUser&userid="+userid);
						JSONObject jObject = new JSONObject(JsonString);
						userobj = userobj.initWithJsonObject(jObject);
						// The list may only be touched on the UI thread, hence the post; if the
						// fragment was detached meanwhile, getActivity() is null and the catch
						// below absorbs the failure.
						getActivity().runOnUiThread(new Runnable() {
							

							public void run() {
								AboutTabLoad();
							}
						});
						
					} catch (Exception e) {
						System.out.println("About Exception: " + e.getMessage());
					}
				}
			}).start();
		}
		
	}
	public void AboutTabLoad()
	{   
		// Found through the activity rather than the fragment's own view. Each call builds a fresh
		// adapter, so the second call after the fetch simply replaces the first contents.
		list = (ListView)getActivity().findViewById(R.id.Aboutlist);
	   	userAdapter useradapter = new userAdapter(getActivity(),vid,userobj);
	   	list.setAdapter(useradapter);
	   	list.setSelector(new ColorDrawable(Color.TRANSPARENT));
	   	
	   	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only the second row reacts; taps on any other row do nothing.
				if(position==1){
					
					Intent i = new Intent(getActivity(),Userview.class);
					// Passing userobj as an extra compiles only because User is Serializable or
					// Parcelable; Userview receives the latest fetched copy.
					i.putExtra("User", userobj);
					startActivity(i);
					
				}
				
			}
		});
	}
}
