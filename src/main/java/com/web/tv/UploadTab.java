/*
 * Lists the current user's uploaded videos, newest first, one page at a time. onViewCreated reads
 * the User from the activity intent and starts at page 1. getUploadVideos fetches a page through
 * JSONClient on newer API levels or a plain thread on older ones. Both paths append the parsed
 * Video objects to objlist, refresh the list through LoadUploadVideos and hide the progress bar.
 * Scrolling to the end asks for the page after the one that objlist.size() implies; tapping a row
 * opens Videoview.
 */
package com.web.tv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterVideos;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadTab extends SherlockFragment {

	User user=null;
	LinearLayout bar = null;
	ArrayList<Video> objlist= new ArrayList<Video>();
	ListView list;
	String getVidsUrl = null;
	/**
	 * Last page requested, kept as a string because it goes straight into the URL.
	 */
	String pageNumber;
	/**
	 * Page size used to work out the next page number from how many videos are loaded.
	 */
	int listSize = 20;
	boolean isloading = false;
	TextView t;
	
	@Override
    public SherlockFragmentActivity getSherlockActivity() {
        return super.getSherlockActivity();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState ) {
		View view = inflater.inflate(R.layout.upload,container, false);
		return view;	
   }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    setUserVisibleHint(true);
	} 
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The User must already be in the hosting activity's intent, because getUploadVideos reads
		// its id.
		user =(User)getActivity().getIntent().getSerializableExtra("User");
		bar = (LinearLayout)getActivity().findViewById(R.id.progupload);
		pageNumber = "1";
		// A recreated view starts the list again from page 1
		objlist.clear();
		getUploadVideos(pageNumber);
	
	}
	
	/**
	 * Fetches one page of the user's videos; the user id must be numeric, or Integer.parseInt
	 * throws before any request is made.
	 */
	public void getUploadVideos(String page)
	{
		getVidsUrl = "https://media.example/api/get.php?api_key=API_KEY_PLACEHOLDER&mode=getVideos&order=date_added+desc&clear_cache=true&userid=" +Integer.parseInt(user.getUserId())+"&page="+ page;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			JSONClient client = new JSONClient(getActivity(), uploadListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,new String[]{getVidsUrl});   
		}
		else
		{
			new Thread ( new Runnable() {
				@Override
				public void run() {
			    try{
			    Log.i("Api-Level", "10");
				GetData data = new GetData();
				String JsonString = data.getResponse(getVidsUrl);
				// The page is collected in a local list and only added to objlist on the UI
				// thread, so the adapter's list changes only there.
				final ArrayList<Video> page = new ArrayList<Video>();
				Object json = new JSONTokener(JsonString).nextValue();
				// A JSON object reply carries an "err" text and adds no videos; a JSON array reply
				// holds one video per element.
				if (json instanceof JSONObject){
					JSONObject obj = (JSONObject)json;
					String err = obj.optString("err");
					Log.i("Error", err);
				}else if (json instanceof JSONArray){
					JSONArray jArray = new JSONArray(JsonString);
					for (int i = 0; i < jArray.length(); i++){
					Video vid = new Video();
					JSONObject jObject = jArray.getJSONObject(i);
					vid =  vid.initWithJsonObject(jObject);
					page.add(vid);
						}
					}
				getActivity().runOnUiThread(new Runnable() {
            			public void run() {
            				objlist.addAll(page);
            				LoadUploadVideos();
        					bar.setVisibility(View.GONE);
        					isloading = false;
            			}
            		});
				
				}
			catch (Exception e) {
				System.out.println("Upload tab Exception: "+e.getMessage());
				// On failure the progress bar is still hidden on the UI thread, and the list keeps
				// what it had.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						bar.setVisibility(View.GONE);
						isloading = false;
					}
				});
				}
				}
		}).start();
		}
	}
	
	/**
	 * Callback for the newer-API path. It parses the same shapes as the thread branch, appends
	 * directly to objlist, then refreshes the list.
	 */
	GetJSONListener uploadListen = new GetJSONListener() {
		public void onRemoteCallComplete(String jsonFromNet) {
			try{
				Object json = new JSONTokener(jsonFromNet).nextValue();
				if (json instanceof JSONObject){
					JSONObject obj = (JSONObject)json;
					String err = obj.optString("err");
					Log.i("Error", err);
				}else if (json instanceof JSONArray){
				JSONArray jArray = new JSONArray(jsonFromNet);
				for (int i = 0; i < jArray.length(); i++){
				Video vid = new Video();
				JSONObject jObject = jArray.getJSONObject(i);
				vid =  vid.initWithJsonObject(jObject);
				objlist.add(vid);
				}
			}
			LoadUploadVideos();
			bar.setVisibility(View.GONE);
			isloading = false;
		}catch(Exception e)
			{
				System.out.println("Favorite Exception : "+e.getMessage());
				bar.setVisibility(View.GONE);
				isloading = false;
			}
		}
	};
	
	/**
	 * With nothing loaded, shows "No Uploaded Videos" and sets no click or scroll listener.
	 * Otherwise it binds objlist the first time and afterwards refreshes the existing adapter.
	 */
	public void LoadUploadVideos()
	{
		if(objlist.isEmpty())
		{
			t = (TextView) getActivity().findViewById(R.id.Errorupload);
			bar.setVisibility(View.GONE);
			t.setVisibility(View.VISIBLE);
			t.setText("No Uploaded Videos");
		}
		else{
		list = (ListView) getActivity().findViewById(R.id.Uploadlist);
		if(list.getAdapter() == null)
		{
			LazyAdapterVideos adapter = new LazyAdapterVideos(getActivity(),objlist);
			list.setAdapter(adapter);
		}
		else
		{
			LazyAdapterVideos adapter = (LazyAdapterVideos) list.getAdapter();
			adapter.notifyDataSetChanged();
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	    	public void onItemClick(AdapterView<?> a, View v, int position, long id) 
	    	{
				Video video = objlist.get(position);
				Intent i = new Intent(getActivity(),Videoview.class);
				i.putExtra("Video", video);
				startActivity(i);
	    	}
	    });
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
	        public void onScrollStateChanged(AbsListView view, int scrollState) {        	                    
	        }
	                
	        // Loads the next page once the end of the list is reached
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            int lastInScreen = firstVisibleItem +  visibleItemCount;
	            // Example: 20 videos loaded gives p = 1, so page 2 is requested once. If page 2
	            // brings back only 15 videos, the total is 35 and p is still 1. Since pageNumber
	            // already equals 2, no more requests follow.
	            if(lastInScreen >= totalItemCount && !isloading){
	            	int p = objlist.size()/listSize;
	            	if(Integer.parseInt(pageNumber)!=(p+1))
	            	{
	            		pageNumber = String.valueOf(p+1);
	            		getUploadVideos(pageNumber);
	            	}
	            }
	        }
	    });
	}
	}
}
