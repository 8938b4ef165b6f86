/*
 * Searches remote videos for the text passed in the starting intent and shows them in a
 * pull-to-refresh list that loads more pages as the user scrolls. A spinner choice, a new query or
 * a pull-to-refresh empties objlist and calls getvideos for page 1, and reaching the end of the
 * list asks for the next page. getvideos builds the request URL and fetches it through JSONClient
 * with videoListen, or on a plain thread on API level 10 and below. Both paths append parsed Video
 * objects to objlist and then call getvideosResult, which binds or refreshes the adapter and
 * installs the click, refresh and scroll listeners. The isloading flag and pageNumber keep the
 * scroll listener from asking twice and stop it once a short page arrives.
 */
package com.web.tv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterVideos;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;
import com.web.tv.netConnectivity.NetworkConnectivity;
import com.web.tv.widget.RefreshableListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideosSearch extends SherlockActivity implements SearchView.OnQueryTextListener
{
	/**
	 * Page size used by the paging arithmetic: the page to ask for is objlist.size()/listSize + 1.
	 */
	int listSize=20,clicked;
	Spinner recent;
	RefreshableListView list;
	LinearLayout.LayoutParams params;
	ProgressDialog dialog=null;
    /**
     * pageNumber holds the last page requested, as a string; finalUrl is the URL of the newest
     * request, which the thread path compares against to drop stale replies.
     */
    String previoustext,pageNumber,selectedOrder, finalUrl, mode;
    /**
     * Videos from all pages loaded so far, in order; the adapter is handed this list and
     * notifyDataSetChanged is called after it changes.
     */
    ArrayList<Video> objlist = new ArrayList<Video>();
    /**
     * Spinner labels; getvideos lowercases the chosen one and maps it to a sort value.
     */
    String[] recentlist = {"Recent","Viewed","Top Rated","Commented"};
    View footerView ;
    TextView t;
    /**
     * True from the start of a request until its reply or failure is handled; while it is set, the
     * scroll listener asks for no further page and the footer stays.
     */
    boolean isloading=false;
	SearchView searchView;
	JSONClient client;
	protected void onCreate(Bundle savedInstanceState)
	{
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchvideos);
		// What to do on btback
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//search text passed in by the caller
		Intent i=getIntent();
		previoustext=i.getStringExtra("text");
		
		//Footer of List View to user inflate
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected())
		{
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.footer, null, false);		
			
			//Listview
			list=(RefreshableListView)findViewById(R.id.listSearch);
			
			//Spinner
			recent=(Spinner)findViewById(R.id.recent);
			// Default order and page before the first spinner callback.
			selectedOrder="recent";
			pageNumber = "1";
			
			ArrayAdapter<String> allRecent = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, recentlist);
			allRecent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recent.setAdapter(allRecent);
			// Spinner selection drives loading; onCreate issues no request itself, so the first
			// search comes from the selection made when the spinner is first laid out.
			recent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,long arg3) 
				{
					String selecteditem = parent.getItemAtPosition(pos).toString();
					
						int index = list.getFirstVisiblePosition();
						View v = list.getChildAt(0);
				        int top = (v == null) ? 0 : v.getTop();
				        list.setSelectionFromTop(index, top);
					
						// Changing the order starts over: after clearing, 0 / 20 = 0, so the page
						// becomes "1".
						objlist.clear();
						int p =objlist.size()/listSize;
						pageNumber = String.valueOf(p+1);

						HashMap<String, String> map = new HashMap<String, String> ();
						
						selectedOrder = selecteditem;
						map.put("order",selectedOrder);
						map.put("page",pageNumber);
						getvideos(map,previoustext);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
					//keep empty
				}
			});	
		}
	}
	
	/**
	 * Builds the search URL from the encoded text plus the order and page in hmap, shows a loading
	 * dialog or footer, then fetches it. hmap must hold "order"; a missing "page" is left off the
	 * URL. Results are appended to objlist, so callers clear it first when starting over.
	 */
	public void getvideos(HashMap<String,String> hmap, String previous)
	{
		 try{
			String query = URLEncoder.encode(previous, "UTF-8");
			String searchUrl = "http://api.example/api/search.php?api_key=YOUR_API_KEY&type=video&query="
					+ query;
			
			// A caller may have just emptied objlist; the adapter hears of it before the list lays out.
			if(list.getAdapter()!=null) ((LazyAdapterVideos)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			
			// The full-screen dialog is shown only for a first page outside pull-to-refresh; later
			// pages show the footer instead.
			if(objlist.size() == 0 && !list.isRefreshing())
			{
				dialog = ProgressDialog.show(VideosSearch.this,"", "Loading.. Please Wait..",true);
			}
			isloading = true;
			
			if(objlist.size() > 0 && isloading)
			 {
				list.addFooterView(footerView,null,false);
			 }

			finalUrl = searchUrl;
			//Getting hmap values and sent in request
			String order = hmap.get("order").toLowerCase();
			String page = hmap.get("page");
				if(order.length()>0)
			{
				String val = null;
				if(order.equals("recent"))
					val = "date_added+desc";
				else if(order.equals("viewed"))
					val = "views+desc";
				else if(order.equals("featured"))
					val = "featured_date+desc&featured=yes";
				else if(order.equals("top rated"))
					val = "rating+desc";
				else if(order.equals("commented"))
					val = "comments_count+desc";
				finalUrl+="&order="+val;
			
			}		
			if(page!=null)
			{
				finalUrl+="&page="+page;
			}
			// executeOnExecutor exists from API 11 on; older devices fetch on a thread of their
			// own.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			{ 
				// A request still running belongs to a list that has since been cleared.
				if(client!=null) client.cancel(true);
				client = new JSONClient(getApplicationContext(), videoListen);
				client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,finalUrl);
			}
			else
			{
				final String url = finalUrl;
				Thread thread = new Thread(new Runnable() {	
					@Override
					public void run() 
					{
						try{
						Log.i("Api-Level","10");
						JSONObject json_data;
						// Videos are parsed into a local list so objlist is only touched on the UI
						// thread.
						final ArrayList<Video> page = new ArrayList<Video>();
						GetData data = new GetData();
						String JsonString = data.getResponse(url);

						// A JSON object reply carries an "err" message and adds no videos; only an
						// array yields Video items.
						Object json = new JSONTokener(JsonString).nextValue();
						if (json instanceof JSONObject)
						{
							JSONObject obj = (JSONObject)json;
							String err = obj.optString("err");
							Log.i("Error", err);
						}
						else if (json instanceof JSONArray)
						{
							JSONArray jArray = new JSONArray(JsonString);
								for(int i=0;i<jArray.length();i++)
								{
									Video vid =new Video();
									json_data = jArray.getJSONObject(i);
									vid = vid.initWithJsonObject(json_data);
									page.add(vid);
								}
						}
						// The list and the views are changed on the UI thread; a reply for a list
						// cleared since then is dropped.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								if(!url.equals(finalUrl)) return;
								objlist.addAll(page);
								isloading=false;
								getvideosResult();
								dialog.dismiss();
							
							if(list.isRefreshing())
							{
								list.completeRefreshing();
							}					
							}
						});}
					catch(Exception e)
					{
						// On any failure the UI is still reset, so the dialog closes and loading
						// can resume.
						System.out.println("About Exception: "+e.getMessage());
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								if(!url.equals(finalUrl)) return;
								isloading=false;
								getvideosResult();
								dialog.dismiss();
								if(list.isRefreshing()) list.completeRefreshing();
							}
						});
					}
					}
				});
				thread.start();		
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the "No Related Videos" text when nothing is loaded. Otherwise it binds the adapter
	 * once or refreshes it, keeps the scroll position, drops the footer once loading is done and
	 * installs the list listeners again.
	 */
	public void getvideosResult()
	{
		if(objlist.isEmpty())
		{
			t=(TextView)findViewById(R.id.viderror);
			t.setVisibility(View.VISIBLE);
			t.setText("No Related Videos");
		}
		else
		{
			if(list.getAdapter()==null)
			{	
				LazyAdapterVideos  adapter=new LazyAdapterVideos(this, objlist);
			
				// Set with the footer in place, so the list is wrapped for the later footers.
				list.addFooterView(footerView,null,false);
				list.setAdapter(adapter);
				list.removeFooterView(footerView);
			}
			else ((LazyAdapterVideos)((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			// Restoring the first visible row and its offset keeps the view from jumping after the
			// data changes.
			int index = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
	        int top = (v == null) ? 0 : v.getTop();
	        list.setSelectionFromTop(index, top);
	 
	        if(!isloading) list.removeFooterView(footerView);
	 
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) 
				{
					// Passes the tapped Video to Videoview.
					Video v = objlist.get(position);
					Intent i = new Intent(getApplicationContext(),Videoview.class);
					i.putExtra("Video", v);
					startActivity(i);
				}
			});
			
			list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {	
				@Override
				public void onRefresh(RefreshableListView listView) 
				{ 
						// Pull-to-refresh reloads page 1 of the current order and query from
						// scratch.
						list.removeFooterView(footerView);
						HashMap<String, String> map = new HashMap<String, String> ();
						map.put("order",selectedOrder);
						pageNumber = "1";
						map.put("page","1");
						objlist.clear();
						getvideos(map,previoustext);
				}
			});

			list.setOnScrollListener(new AbsListView.OnScrollListener()
			{  
				@Override  
	            public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					//keep empty
				}
				
				@Override
	            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	            {  
					// Example: rows 10 to 19 visible out of 20 gives lastInScreen 20, which is >=
					// 20 and triggers a load.
					int lastInScreen = firstVisibleItem + visibleItemCount; 
	                if( lastInScreen >= totalItemCount && !(isloading)) { 
	                	//Placing a request for the next page when the user scrolls to the end
	                	HashMap<String, String> map = new HashMap<String, String> ();
	                	// With 40 videos p is 2 and page "3" is asked for. If page 2 held only 15
	                	// videos, the size of 35 gives p of 1, so "2" equals pageNumber and no
	                	// request is made, which ends paging.
	                	int p = objlist.size()/listSize;
		                if(Integer.parseInt(pageNumber)!=p+1)
		                {
		                	pageNumber = String.valueOf(p+1);
		                	map.put("order",selectedOrder);
		                	map.put("page",pageNumber);
		                	
		                	getvideos(map,previoustext);
		                }
	                    
	                } 	  
	            } 
			});
		}
	}
	
	
	/**
	 * Callback for the JSONClient path: parses the reply as the thread path does but appends
	 * straight to objlist, then clears isloading, refreshes the list and closes the dialog and
	 * refresh indicator. Failures take the same cleanup path.
	 */
	GetJSONListener videoListen =new GetJSONListener(){
  		  @Override
  		public void onRemoteCallComplete(String jsonFromNet)
  		{
  			try{
  				JSONObject json_data;
  				Object json = new JSONTokener(jsonFromNet).nextValue();
  				if (json instanceof JSONObject)
  				{
  					JSONObject obj = (JSONObject)json;
  					String err = obj.optString("err");
  					Log.i("Error", err);
  				}
  				else if (json instanceof JSONArray)
  				{
  					JSONArray jArray = new JSONArray(jsonFromNet);
  					for(int i=0;i<jArray.length();i++)
  					{
  						Video vid =new Video();
  						json_data = jArray.getJSONObject(i);
  						vid = vid.initWithJsonObject(json_data);
  						objlist.add(vid);
  					}
  				}
  				isloading=false;
  				getvideosResult();
  				dialog.dismiss();
  				
  				if(list.isRefreshing())
  				{
  					list.completeRefreshing();
  				}
  				
  			} catch (Exception e) {
  				System.out.println("Exception Video : "+e.getMessage());
  				isloading=false;
  				getvideosResult();
  				dialog.dismiss();
  				if(list.isRefreshing()) list.completeRefreshing();
  			}}};
 

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // The listener is attached after setQuery, so prefilling the current text does not come back
      // here as a new submit.
      searchView = new SearchView(getSupportActionBar().getThemedContext());
      searchView.setQueryHint("Search on Tune");
      searchView.setQuery(previoustext, true);
      searchView.setIconifiedByDefault(false);
      searchView.setOnQueryTextListener(this);
      searchView.clearFocus();
      menu.add("Search")
              .setIcon(R.drawable.abs__ic_search)
              .setActionView(searchView)
              .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      return true;
  }

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		
		// Submitting the current query again only toggles the keyboard and does not search again.
		if(previoustext.equals(query))
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		}
		else
		{
		// Hides the earlier "No Related Videos" message before the new search.
		if(objlist.isEmpty() && t != null) t.setVisibility(View.GONE);
			searchView.clearFocus();
			previoustext=query;
			objlist.clear();
			// Always page 1, since the list was just cleared.
			int p =objlist.size()/listSize;
			pageNumber = String.valueOf(p+1);
	        HashMap<String, String> map = new HashMap<String, String> ();
			map.put("order",selectedOrder);
			map.put("page",pageNumber);
			getvideos(map,previoustext);
		}
  
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation closes this screen; every item reports itself as handled.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}


	
	
}
