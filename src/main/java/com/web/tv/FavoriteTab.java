/*
 * Shows the signed-in user's favorite videos as a list, fetched page by page from a JSON web API.
 * onViewCreated reads the User from the activity's intent and asks for page 1. getFavoritVideos
 * sends the request through JSONClient and favoriteListen, or on API level 10 and below through a
 * plain worker thread. Either path turns a JSON array reply into Video objects appended to objlist
 * and then calls LoadFavoriteVideos. That method binds the list and sets a scroll listener which,
 * guided by isloading and pageNumber, asks for the next page.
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

public class FavoriteTab extends SherlockFragment {
	/**
	 * Items in a full page. onScroll divides objlist's size by it to work out which page to ask
	 * for next.
	 */
	int listSize =20;
	ListView list;
	/**
	 * Last page requested, kept as text because it is appended to the request and parsed back in
	 * onScroll.
	 */
	String pageNumber;
	TextView t;
	/**
	 * Set when a request starts and cleared once its reply or failure is handled; onScroll starts
	 * no new page while it is true.
	 */
	boolean isloading =false;
	User user =null;
	LinearLayout bar =null;
	String getVidsUrl=null;
	/**
	 * Every video loaded so far, in page order; the adapter and the item click handler both index
	 * into it by list position.
	 */
	ArrayList<Video> objlist = new ArrayList<Video>();
	public SherlockFragmentActivity getSherlockActivity() {
		return super.getSherlockActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.favorite, container,
					false);
		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    setUserVisibleHint(true);
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The intent must carry a User, since the request below is keyed on its user id.
		user = (User) getActivity().getIntent().getSerializableExtra("User");	
		
		// The progress bar is looked up in the activity's layout, not in this fragment's own view.
		bar = (LinearLayout) getActivity().findViewById(R.id.progfavorite);
		pageNumber="1";
		
		getFavoritVideos(pageNumber);
	}
	public void getFavoritVideos(final String page){

		// The user id goes through Integer.parseInt, so a non-numeric id throws
		// NumberFormatException here, before isloading is set or any request starts.
		getVidsUrl ="http://videoportal.example/api/get.php?api_key=YOUR_API_KEY&mode=getFavoriteVideos&order=date_added+desc&userid="+Integer.parseInt(user.getUserId())+"&page="+page;
		isloading =true;

		// Above API level 10 the request runs on AsyncTask's serial executor, so queued requests
		// run one after another; older levels fetch on a raw thread instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			JSONClient client = new JSONClient(getActivity(),favoriteListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, getVidsUrl);
		}else{
			new Thread(new Runnable(){
				public void run() {
					try {
						Log.i("Api-Level", "10");
						
						GetData data = new GetData();
						String JsonString =data.getResponse(getVidsUrl);
						
						// Results are gathered in this local list and only added to objlist on the
						// UI thread, so the list the adapter reads is not changed from the worker
						// thread.
						final ArrayList<Video> page = new ArrayList<Video>();
						Object json = new JSONTokener(JsonString).nextValue();
						
						// A JSON object reply carries an "err" text and yields no videos.
						// LoadFavoriteVideos still runs, so an empty objlist then shows the
						// no-favorites message.
						if (json instanceof JSONObject)  {
							JSONObject obj = (JSONObject) json;
							String err = obj.optString("err");
							
							Log.i("Error", err);
							
						}else if (json instanceof JSONArray){
							
							JSONArray  jArray = new JSONArray (JsonString);
							
							for(int i=0; i<jArray.length(); i++){   

								Video vid = new Video();
								JSONObject jObject = jArray.getJSONObject(i);						

								vid = vid.initWithJsonObject(jObject);
								page.add(vid);
							}
						}
						
						// Appending, rebinding and clearing isloading happen together on the UI
						// thread, so onScroll only sees isloading false once the new rows are in
						// the adapter.
						getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	objlist.addAll(page);
                            	LoadFavoriteVideos();
                            	bar.setVisibility(View.GONE);
                            	isloading =false;
                            }
                        });
						
					}catch(Exception e) {
						System.out.println("Favorite Exception: "+e.getMessage());
						// On any failure, such as a parse error, the bar is hidden and isloading
						// cleared on the UI thread; objlist keeps the pages it already had.
						bar.post(new Runnable() {
							public void run() {
								bar.setVisibility(View.GONE);
								isloading =false;
							}
						});
					}
				}
			}).start();
		}
	}	
    /**
     * Handles replies on the JSONClient path. Unlike the thread path, it adds each Video to
     * objlist as soon as it is parsed, so a failure partway keeps the rows parsed before it.
     */
    GetJSONListener favoriteListen = new GetJSONListener() {
    	public void onRemoteCallComplete(String jsonFromNet){
	        try{	        	
	        	Object json = new JSONTokener(jsonFromNet).nextValue();
				if (json instanceof JSONObject)  {
					JSONObject obj = (JSONObject) json;
					String err = obj.optString("err");			
					Log.i("Error", err);
					
				}else if (json instanceof JSONArray){
					
					JSONArray  jArray = new JSONArray (jsonFromNet);
					
					for(int i=0; i<jArray.length(); i++){   

						Video vid = new Video();
						JSONObject jObject = jArray.getJSONObject(i);						

						vid = vid.initWithJsonObject(jObject);
                        objlist.add(vid);
					}
				}
				
	        	LoadFavoriteVideos();
            	bar.setVisibility(View.GONE);
            	isloading =false;
	        }catch(Exception e){
	        	System.out.println("Favorite Exception : "+e.getMessage());
	        	bar.setVisibility(View.GONE);
	        	isloading =false;
	        	
	        }
    	}
    };	
	/**
	 * Shows either the empty message or the list. The adapter is made on the first non-empty load
	 * and only notified afterwards. The click and scroll listeners are set again on every call,
	 * replacing the earlier ones.
	 */
	public void LoadFavoriteVideos(){
		if (objlist.isEmpty()) {
			t = (TextView) getActivity().findViewById(R.id.Errorfavorite);
			bar.setVisibility(View.GONE);
			t.setVisibility(View.VISIBLE);
			t.setText("No Favorite Videos");
		} else {
			list =(ListView)getActivity().findViewById(R.id.Favoritelist);
			if(list.getAdapter()==null){
				LazyAdapterVideos adapter = new LazyAdapterVideos(getActivity(), objlist);
				list.setAdapter(adapter);
			}else{
				LazyAdapterVideos adapter = (LazyAdapterVideos) list.getAdapter();
				adapter.notifyDataSetChanged();
			}

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// position indexes objlist directly, which matches the order the adapter was
					// given.
					final Video v = objlist.get(position);
					Intent i =new Intent(getActivity(),Videoview.class);
					i.putExtra("Video", v);
					startActivity(i);
				}	
			});

			list.setOnScrollListener(new AbsListView.OnScrollListener(){

				public void onScrollStateChanged(AbsListView view, int scrollState) {}              

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					//what is the bottom item that is visible  
					int lastInScreen = firstVisibleItem + visibleItemCount;  
					//is the bottom item visible & not loading more already ? Load more !  
					if((lastInScreen >= totalItemCount) && !(isloading)){					
						// Example: page 1 returns 20 videos, so size 20 gives p=1 and page 2 is
						// requested. Later scroll events see pageNumber already equal to 2 and
						// send nothing more. If page 2 brings 5 more, size 25 still gives p+1=2,
						// so a short page ends paging.
						int p = objlist.size() / listSize;
						if(Integer.parseInt(pageNumber)!= p+1){
							pageNumber = String.valueOf(p+1);
							getFavoritVideos(pageNumber);
						}
					}      
				}
			});   
		}	
	}

}
