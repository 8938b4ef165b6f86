/*
 * Shows a signed-in user's own videos, favourite videos or playlists, fetched page by page from a
 * remote JSON API, and lets a long-pressed entry be deleted. The "Mode" intent extra chooses
 * between getUploadVideos and getPlaylist. Each of these shows a progress dialog, sets isloading
 * and fetches either through JSONClient on AsyncTask's serial executor, with one of the listener
 * fields parsing the reply, or, on API 10 and below, on a plain thread that hands its results back
 * through runOnUiThread. LoadUploadVideos and LoadPlaylist then bind vlist or plist to the
 * ListView and install the listeners that page further, open an item or start the delete action
 * mode. The shared mode, pageNumber and list fields steer every later request.
 */
package com.web.tv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterPlaylist;
import com.web.tv.adapter.LazyAdapterVideos;
import com.web.tv.classes.Playlist;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AfterLogin extends SherlockActivity {
	
	/**
	 * Replaced by each fetch method and dismissed by whichever completion path finishes that
	 * fetch, so only the most recent dialog is tracked.
	 */
	ProgressDialog dialog = null;
	ListView list;
	TextView t;
	ArrayList<Video> vlist = new ArrayList<Video>();
	ArrayList<Playlist> plist = new ArrayList<Playlist>(); 
	/**
	 * pageNumber keeps the last requested page as a string. mode is rewritten when a playlist is
	 * opened. msg carries a server message from a background thread into the UI runnable that
	 * toasts it.
	 */
	String pageNumber, mode, id, msg, videoId, selectedCategory ,selectedOrder, selectplaylistid;
	/**
	 * Expected number of items per server page; the scroll listeners divide the loaded count by it
	 * to find the next page to request.
	 */
	int listSize=20;
	/**
	 * Set before each request and cleared when it completes or fails, so scrolling to the bottom
	 * cannot queue a second request for the same page.
	 */
	boolean isloading = false;
	/**
	 * Written on the calling thread before the background thread starts, and read by that thread
	 * as the request target.
	 */
	String getVidsUrl=null;
	User Auth=User.getInstance();	
	/**
	 * Playlist chosen by a long press; the playlist delete request uses it.
	 */
	String playlistid = null;
	
	/**
	 * Handles a video page. A JSONObject reply is an error whose "err" text is only logged and
	 * adds no items. A JSONArray reply is turned into Video objects that are appended to vlist, so
	 * earlier pages stay in place.
	 */
	GetJSONListener videoListen = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet) {
			// Dismissed first so the dialog closes even when parsing throws below.
			dialog.dismiss();
			try{
				Object json = new JSONTokener(jsonFromNet).nextValue();
				if (json instanceof JSONObject){
					JSONObject obj = (JSONObject)json;
					String err = obj.optString("err");
					Log.i("Error", err);
				}else if(json instanceof JSONArray){
					JSONArray jArray = new JSONArray(jsonFromNet);
					for(int i=0; i < jArray.length(); i++)
					{  
						Video v=new Video();
						JSONObject jObject = jArray.getJSONObject(i);
						v = v.initWithJsonObject(jObject);		
						vlist.add(v);
					}   
				
				}
				// Runs after both the error and the array case, so an error on the first page
				// leaves vlist empty and shows "No Videos".
				LoadUploadVideos();
				isloading = false;
			}catch(Exception e){
				System.out.println("myvideoListen Exception :"+e.getMessage());
				// isloading is cleared on failure too, otherwise the scroll listener would never
				// request another page.
				isloading = false;
			}
		}
	};
	
	/**
	 * Same as videoListen, but for playlist pages: entries become Playlist objects appended to
	 * plist, followed by LoadPlaylist.
	 */
	GetJSONListener playlistListen = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet) {
			dialog.dismiss();
			try{
				Object json = new JSONTokener(jsonFromNet).nextValue();
				if (json instanceof JSONObject){
					JSONObject obj = (JSONObject)json;
					String err = obj.optString("err");
					Log.i("Error list", err);
				}else if(json instanceof JSONArray){
					JSONArray jArray = new JSONArray(jsonFromNet);
					for(int i=0; i < jArray.length(); i++)
					{  
						Playlist pl = new Playlist();
						JSONObject jObject = jArray.getJSONObject(i);
						pl = pl.initWithJsonObject(jObject);		
						plist.add(pl);
					}   
				}
				LoadPlaylist();
				isloading = false;
			}catch(Exception e){
				System.out.println("playlistListen Exception :"+e.getMessage());
				isloading = false;
			}
		}
	};
	
	/**
	 * Toasts the "msg" string of a video delete reply. The list reload is started separately by
	 * the action mode, not from here.
	 */
	GetJSONListener removevideolistlisten = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet){
			try {
				JSONObject obj = new JSONObject(jsonFromNet);
				String msg = obj.optString("msg");			
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							
			}catch(Exception e){
				System.out.println("removevideolistlisten Exception :"+e.getMessage());
			}		
		}
	};
	
	/**
	 * A playlist delete reply carries "msg" as an array, and only its first element is shown. A
	 * reply without that array throws and is only logged.
	 */
	GetJSONListener removeplaylistlisten = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet){
			try {
				JSONObject obj = new JSONObject(jsonFromNet);				
				JSONArray msgarray = obj.getJSONArray("msg");
				String msg = msgarray.getString(0);			
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();		
			}catch(Exception e){
				System.out.println("removeplaylistlisten Exception :"+e.getMessage());
			}		
		}
	};
	
	GetJSONListener removefavoritelistlisten = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet){
			try {
				JSONObject obj = new JSONObject(jsonFromNet);
				String msg = obj.optString("msg");			
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();			
			}catch(Exception e){
				System.out.println("removefavoritelistlisten Exception :"+e.getMessage());
			}		
		}
	};
	
	GetJSONListener removeplaylistitemlisten = new GetJSONListener(){

		public void onRemoteCallComplete(String jsonFromNet){
			try {
				JSONObject obj = new JSONObject(jsonFromNet);
				String msg = obj.optString("msg");			
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();			
			}catch(Exception e){
				System.out.println("removeplaylistitemlisten Exception :"+e.getMessage());
			}		
		}
	};
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// The display name of the singleton User is shown as an always-visible action bar item;
		// selecting it reaches onOptionsItemSelected and does nothing.
		menu.add(Auth.getDisplayName()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);					
		// The up arrow is handled in onOptionsItemSelected, which finishes this activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		pageNumber="1";
		Intent i = getIntent();
		// The intent must carry "Mode", otherwise mode is null and the equals call below throws. A
		// mode other than the three listed loads nothing.
		mode = i.getStringExtra("Mode");		
		// "Userid" must parse as an integer, because the URL builders pass it through
		// Integer.parseInt.
		id = i.getStringExtra("Userid");
		if(mode.equals("My Videos")||mode.equals("Favorites"))
		{
			vlist.clear();
			getUploadVideos(pageNumber,id,"0");
		}else if(mode.equals("Playlists"))
		{
			plist.clear();	
			getPlaylist(pageNumber);
		}
		
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Opening a video took the list's adapter away; the videos are shown again on coming back.
		if(list != null && list.getAdapter() == null && !vlist.isEmpty())
			LoadUploadVideos();
	}
	
	
	/**
	 * Page numbers start at "1". Id is used only for "My Videos" and "Favorites", and Playlistid
	 * only for "playlistItems", yet each value that is used must be a decimal integer string or
	 * parseInt throws before any request is made.
	 */
	public void getUploadVideos(String page,String Id, String Playlistid)
	{
		dialog= ProgressDialog.show(AfterLogin.this,"", "Loading..Please wait..", true);
		if(mode.equals("My Videos")){
			getVidsUrl = "http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getVideos&order=date_added+desc&clear_cache=true&userid="+ Integer.parseInt(Id) +"&page="+ page;
			Log.i("video", getVidsUrl);
		}else if(mode.equals("Favorites"))
		{
			getVidsUrl = "http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getFavoriteVideos&order=date_added+desc&userid="+ Integer.parseInt(Id) +"&page="+ page;
			Log.i("favorite", getVidsUrl);
		}else if(mode.equals("playlistItems"))
		{
			getVidsUrl = "http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getPlaylistItems&type=v&playlist_id="+ Integer.parseInt(Playlistid) +"&page="+ page;
			Log.i("listitem", getVidsUrl);
		}
		// If mode matches none of the branches, getVidsUrl keeps the URL from the previous call.
		isloading = true;
		
		// Above API 10 the request goes to JSONClient on SERIAL_EXECUTOR, so tasks submitted this
		// way run one at a time in submission order. A delete request queued just before a reload
		// therefore runs before that reload.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			JSONClient client = new JSONClient(getApplicationContext(),videoListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,getVidsUrl);		
		}else
		{
			/// for API level 10 and below
			new Thread(new Runnable() {
	            public void run() {
	                try {
	                	Log.i("Api-Level", "10");	                
	                	GetData data = new GetData();
	                	String JsonString = data.getResponse(getVidsUrl);
	                	
	                	// The page is collected in a local list and only added to vlist inside
	                	// runOnUiThread, so the list bound to the adapter is changed only on the
	                	// UI thread.
	                	final ArrayList<Video> page = new ArrayList<Video>();
	            		Object json = new JSONTokener(JsonString).nextValue();
	            		if (json instanceof JSONObject){
	            			JSONObject obj = (JSONObject)json;
	            			String err = obj.optString("err");
	            			Log.i("Error", err);
	            		}else if(json instanceof JSONArray){
	            			JSONArray jArray = new JSONArray(JsonString);
	            			for(int i=0; i < jArray.length(); i++)
	            			{  
	            				Video v=new Video();
	            				JSONObject jObject = jArray.getJSONObject(i);
	            				v = v.initWithJsonObject(jObject);		
	            				page.add(v);
	            			}   
	            		}
                			                	            		
	            		 runOnUiThread(new Runnable() {
	                    	    public void run() {
	                    	    	vlist.addAll(page);
	                    	    	LoadUploadVideos();
	                    	    	dialog.dismiss();
	                    	    	isloading = false;
	                    	    }
            		 	}); 
	            		                    
	                } catch (Exception e) {
	                	System.out.println("Exception checkAuth: " + e.getMessage());
	                	// On any failure the dialog is still closed and isloading cleared, but
	                	// vlist and the list view stay as they were.
	                	runOnUiThread(new Runnable() {
	                	    public void run() {
	                	    	dialog.dismiss();
	                	    	isloading = false;
	                	    }
	                	});
	                }
	            }
			}).start();						
		}	 

	}
	
	/**
	 * Binds vlist to the ListView, creating the adapter on the first call and only refreshing it
	 * when later pages arrive. The listeners are set again on every call, and each set call
	 * replaces the previous listener.
	 */
	public void LoadUploadVideos()
	{
		if(vlist.isEmpty())
		{
			t=(TextView)findViewById(R.id.Aftererror);
			t.setVisibility(View.VISIBLE);
			t.setText("No Videos");
			list=(ListView) findViewById(R.id.loginLayout);
			// Detaching the adapter clears rows left from an earlier load.
			list.setAdapter(null);
			
		}else
		{
			list=(ListView) findViewById(R.id.loginLayout);
			if(list.getAdapter() == null){
				LazyAdapterVideos adapter = new LazyAdapterVideos(AfterLogin.this, vlist);			
				 list.setAdapter(adapter);
			}else {
				// Adapter already exists, just refresh it
				LazyAdapterVideos adapter = (LazyAdapterVideos) list.getAdapter();
				adapter.notifyDataSetChanged();
			}
				
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {		
					
					// The adapter is removed before leaving; onRestart reattaches it when the user
					// comes back.
					list.setAdapter(null);	
					Video v =vlist.get(position);				
					Intent i =new Intent(getApplicationContext(),Videoview.class);
					i.putExtra("Video", v);
					startActivity(i);				
				}		
			});
			list.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires when the last visible row is the last loaded row. For example, with 20
					// videos loaded and pageNumber "1", p is 20 / 20 = 1 and page 2 is requested.
					// If page 2 brings only 5 more, p stays 1, p + 1 equals pageNumber 2, and no
					// further request is made, so a short or empty page ends the paging.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if((lastInScreen >= totalItemCount) && !(isloading))
					{					
						int p = vlist.size() / listSize;
						if(Integer.parseInt(pageNumber) !=p+1 )
						{						
							pageNumber = String.valueOf(p+1);							
							// selectplaylistid is only needed in "playlistItems" mode; the other
							// modes ignore it.
							getUploadVideos(pageNumber,id,selectplaylistid);
						}
										
					}				
				}		
			});
			
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					if(mode.equals("playlistItems"))
					{
						// A playlist entry is removed by its playlist item id, while the other
						// modes delete by the video's own id.
						videoId = vlist.get(position).getPlaylistItemId();
					}else{
						videoId = vlist.get(position).getId();
					}					
					mMode  = startActionMode(new DeleteActionMode());
					return true;
				}	
			});
			
		}	
		
	}
	
	/**
	 * Requests one page of the user's playlists. The URL is built only when mode is "Playlists",
	 * so in any other mode the request reuses the previous getVidsUrl.
	 */
	public void getPlaylist(String page)
	{
		dialog= ProgressDialog.show(AfterLogin.this,"", "Loading..Please wait..", true);
		if(mode.equals("Playlists")){
			getVidsUrl="http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getPlaylists&userid="+ Integer.parseInt(id) +"&page="+ page;		
		}
		isloading = true;
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			JSONClient client = new JSONClient(getApplicationContext(),playlistListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,getVidsUrl);
		}else
		{
			/// for API level 10 and below
			new Thread(new Runnable() {
	            public void run() {
	                try {
	                	Log.i("Api-Level", "10");	                
	                	GetData data = new GetData();
	                	String JsonString = data.getResponse(getVidsUrl);
	                	
	                	// As in the video path, results are gathered off the UI thread and
	                	// appended to plist only inside runOnUiThread.
	                	final ArrayList<Playlist> page = new ArrayList<Playlist>();
	            		Object json = new JSONTokener(JsonString).nextValue();
	            		if (json instanceof JSONObject){
	            			JSONObject obj = (JSONObject)json;
	            			String err = obj.optString("err");
	            			Log.i("Error list", err);
	            		}else if(json instanceof JSONArray){
	            			JSONArray jArray = new JSONArray(JsonString);
	            			for(int i=0; i < jArray.length(); i++)
	            			{  
	            				Playlist pl = new Playlist();
	            				JSONObject jObject = jArray.getJSONObject(i);
	            				pl = pl.initWithJsonObject(jObject);		
	            				page.add(pl);
	            			}   
	            		}
                			                	            		
	            		 runOnUiThread(new Runnable() {
	                    	    public void run() {
	                    	    	plist.addAll(page);
	                    	    	LoadPlaylist();
	                    	    	dialog.dismiss();
	                    	    	isloading = false;
	                    	    }
            		 	}); 
	            		                    
	                } catch (Exception e) {
	                	System.out.println("playlistListen Exception: " + e.getMessage());
	                	runOnUiThread(new Runnable() {
	                	    public void run() {
	                	    	dialog.dismiss();
	                	    	isloading = false;
	                	    }
	                	});
	                }
	            }
			}).start();						
		}	
		
	}
	
	/**
	 * Playlist counterpart of LoadUploadVideos, with the same empty-list message, adapter reuse
	 * and paging rule based on plist.size() / listSize.
	 */
	public void LoadPlaylist()
	{
		if(plist.isEmpty())
		{
			t=(TextView)findViewById(R.id.Aftererror);
			t.setVisibility(View.VISIBLE);
			t.setText("No Playlist");
			list=(ListView) findViewById(R.id.loginLayout);
			list.setAdapter(null);		
		
		}else
		{
			list=(ListView) findViewById(R.id.loginLayout);
			if(list.getAdapter() == null){
				LazyAdapterPlaylist adapter = new LazyAdapterPlaylist(AfterLogin.this, plist);			
				 list.setAdapter(adapter);
			}else {
				// Adapter already exists, just refresh it
				LazyAdapterPlaylist adapter = (LazyAdapterPlaylist) list.getAdapter();
				adapter.notifyDataSetChanged();
			}
				
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {		
					
					// Opening a playlist turns this screen into a video list. The playlist adapter
					// is dropped, mode becomes "playlistItems" and paging restarts at page 1, so
					// LoadUploadVideos then builds a video adapter over vlist.
					list.setAdapter(null);	
					selectplaylistid = plist.get(position).getId();
					mode = "playlistItems";
					pageNumber = "1";
					getUploadVideos(pageNumber,"0",selectplaylistid);
				}		
			});
			list.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if((lastInScreen >= totalItemCount) && !(isloading))
					{	
						int p = plist.size() / listSize;
						if(Integer.parseInt(pageNumber) !=p+1 )
						{
							pageNumber = String.valueOf(p+1);								
							getPlaylist(pageNumber);
						}
										
					}				
				}		
			});
		}
			// Installed whether or not plist is empty; it records which playlist was pressed and
			// opens the delete action mode.
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					playlistid = plist.get(position).getId();
					mMode  = startActionMode(new DeleteActionMode());
					return true;
				}
				
			});	
				
		
	}
	
	/**
	 * Only the home (up) item does anything. Every item is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId())
		{
		case android.R.id.home:
			finish();		
			break;		
		}		
		return true;
	}
	
	
	/**
	 * The action mode started by the long-click listeners.
	 */
	ActionMode mMode;
	/**
	 * Action mode with one "Delete" item. The activity's mode decides what is deleted: a video, a
	 * playlist, a favourite or a playlist item, using videoId, playlistid or selectplaylistid set
	 * beforehand.
	 */
	private final class DeleteActionMode implements ActionMode.Callback {
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	// isLight is fixed at false, so the plain delete drawable is used.
	    	boolean isLight = false;
    		menu.add("Delete")
    	    .setIcon(isLight ? R.drawable.delete_inverse : R.drawable.delete)
    	    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        return true;
	    }
	    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
	        // Returning false tells the action mode that the menu was not changed.
	        return false; // Return false if nothing is done
	    }
	    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {	    	
	    	// Inside this callback the parameter is named actionMode, so mode refers to the
	    	// activity's field.
	    	if(item.getTitle().equals("Delete") && mode.equals("My Videos")){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
					JSONClient client = new JSONClient(getApplicationContext(),removevideolistlisten);
					client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=deleteVideo&vid="+ videoId);
					// The list is emptied and reloaded from page 1 right away. On this path the
					// delete was queued first on the same serial executor, so it runs before the
					// reload's request.
					vlist.clear();
					((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
					mode = "My Videos";
					getUploadVideos("1",id,"0");					
				}else
				{
					/// for API level 10 and below
					new Thread(new Runnable() {
			            public void run() {
			                try {
			                	Log.i("Api-Level", "10");	                
			                	GetData data = new GetData();
			                	String JsonString = data.getResponse("http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=deleteVideo&vid="+ videoId);			                	                                		
		                		JSONObject obj = new JSONObject(JsonString);
					            // msg goes through a field because the UI runnable below reads it
					            // after this thread has set it.
					            msg = obj.optString("msg");	
			                	
		            		   runOnUiThread(new Runnable() {
		                    	    public void run() {
		                    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		                    	    	vlist.clear();
		                    	    	((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
		                    	    	mode = "My Videos";
		        						// On API 10 and below the reload starts only after the
		        						// delete reply has been parsed. If that reply fails,
		        						// nothing is reloaded or toasted.
		        						getUploadVideos("1",id,"0");	
		                    	    }
			            		 	});
			                } catch (Exception e) {
			                	System.out.println("removevideolistlisten Exception: " + e.getMessage());
			                }
			            }
					}).start();						
				}						
			
			}else if(item.getTitle().equals("Delete") && mode.equals("Playlists")){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
					JSONClient client = new JSONClient(getApplicationContext(),removeplaylistlisten);
					client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=delete_playlist&playlist_id="+ playlistid);
					plist.clear();
					((LazyAdapterPlaylist) list.getAdapter()).notifyDataSetChanged();
					mode = "Playlists";
					getPlaylist("1");
				}else
				{
					/// for API level 10 and below
					new Thread(new Runnable() {
			            public void run() {
			                try {
			                	Log.i("Api-Level", "10");	                
			                	GetData data = new GetData();
			                	String JsonString = data.getResponse("http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=delete_playlist&playlist_id="+ playlistid);			                	                                		
		                		JSONObject obj = new JSONObject(JsonString);
		                		JSONArray msgarray = obj.getJSONArray("msg");
					            // Matches removeplaylistlisten: the playlist delete message is the
					            // first element of the "msg" array.
					            msg = msgarray.getString(0);	
			                	
		            		   runOnUiThread(new Runnable() {
		                    	    public void run() {
		                    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		                    	    	plist.clear();
		                    	    	((LazyAdapterPlaylist) list.getAdapter()).notifyDataSetChanged();
		                    	    	mode = "Playlists";    	    	
		                    	    	getPlaylist("1");
		                    	    }
			            		 	});
			                } catch (Exception e) {
			                	System.out.println("removeplaylistlisten Exception: " + e.getMessage());
			                }
			            }
					}).start();						
				}				
			}else if(item.getTitle().equals("Delete") && mode.equals("Favorites")){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
					JSONClient client = new JSONClient(getApplicationContext(),removefavoritelistlisten);
					client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=delete_favorite&type=v&videoid="+ videoId);
					vlist.clear();
					((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
					mode = "Favorites";
					getUploadVideos("1",id,"0");
				}else
				{
					/// for API level 10 and below
					new Thread(new Runnable() {
			            public void run() {
			                try {
			                	Log.i("Api-Level", "10");	                
			                	GetData data = new GetData();
			                	String JsonString = data.getResponse("http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=delete_favorite&type=v&videoid="+ videoId);			                	                                		
		                		JSONObject obj = new JSONObject(JsonString);
			        	        msg = obj.optString("msg");	
			                	
		            		   runOnUiThread(new Runnable() {
		                    	    public void run() {
		                    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		                    	    	vlist.clear();
		                    	    	((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
		                    	    	mode = "Favorites";
		        						getUploadVideos("1",id,"0");
		                    	    }
			            		 	});
			                } catch (Exception e) {
			                	System.out.println("removefavoritelistlisten Exception: " + e.getMessage());
			                }
			            }
					}).start();						
				}				
			}else if(item.getTitle().equals("Delete") && mode.equals("playlistItems")){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
					JSONClient client = new JSONClient(getApplicationContext(),removeplaylistitemlisten);
					// Removing from a playlist needs both the open playlist's id and the item id
					// that the long press stored in videoId.
					client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=remove_playlist_item&type=v&playlist_id="+ selectplaylistid +"&playlist_item_id="+ videoId);
					vlist.clear();
					((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
					mode = "playlistItems";
					// "0" stands in for the user id, which the "playlistItems" URL does not use.
					getUploadVideos("1","0",selectplaylistid);
				}else
				{
					/// for API level 10 and below
					new Thread(new Runnable() {
			            public void run() {
			                try {
			                	Log.i("Api-Level", "10");	                
			                	GetData data = new GetData();
			                	String JsonString = data.getResponse("http://videos.example/api/put.php?api_key=YOUR_API_KEY&mode=remove_playlist_item&type=v&playlist_id="+ selectplaylistid +"&playlist_item_id="+ videoId);			                	                                		
		                		JSONObject obj = new JSONObject(JsonString);
		        	            msg = obj.optString("msg");	
			                	
		            		   runOnUiThread(new Runnable() {
		                    	    public void run() {
		                    	    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		                    	    	vlist.clear();
		                    	    	((LazyAdapterVideos) list.getAdapter()).notifyDataSetChanged();
		                    	    	mode = "playlistItems";
		        						getUploadVideos("1","0",selectplaylistid);
		                    	    }
			            		 	});
			                } catch (Exception e) {
			                	System.out.println("removeplaylistitemlisten Exception: " + e.getMessage());
			                }
			            }
					}).start();						
				}	
			
			}
	       
	        // The action mode is closed right after the request starts, without waiting for the
	        // reply.
	        actionMode.finish();
	        return true;
	    }

	    public void onDestroyActionMode(ActionMode mode) {
	    }
	}
	
}
