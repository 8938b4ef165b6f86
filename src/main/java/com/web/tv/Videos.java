/*
 * Shows a paged list of videos fetched as JSON, with one spinner for the sort order and one for
 * the category. onActivityCreated starts a category request and a first-page request, and
 * getvideos turns a map of order, category and page into a request URL. Each page is appended to
 * objlist, which the adapter wraps, and getvideosResult then installs the adapter plus the click,
 * pull-to-refresh and scroll listeners. Scrolling to the end asks for the next page. The fields
 * selectedOrder, selectedCategory, pageNumber and isloading are shared by all these paths and
 * decide which page is asked for next.
 */
package com.web.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterVideos;
import com.web.tv.classes.Category;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;
import com.web.tv.netConnectivity.NetworkConnectivity;
import com.web.tv.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Videos extends SherlockFragment {

	RefreshableListView list;
	/**
	 * Page size used to work out the next page number: objlist.size()/listSize is the count of
	 * full pages already loaded.
	 */
	int listSize=20;
	/**
	 * Shown only for the first load into an empty list that is not being refreshed. Each result or
	 * failure handler dismisses it.
	 */
	ProgressDialog dialog = null ;
	/**
	 * Holds whichever request was started last, video or category. A change of order or category,
	 * or a refresh, cancels it through this field.
	 */
	JSONClient client;
	String JsonString;
	User SigninUser = User.getInstance();
	/**
	 * Videos in load order. The adapter wraps this same list, so it is changed in place and the
	 * adapter is then notified.
	 */
	ArrayList<Video> objlist = new ArrayList<Video> ();
	LazyAdapterVideos adapter;
	/**
	 * Sort labels. getvideos lowercases the chosen label and maps it to a server sort value.
	 */
	String[] recentlist={"Recent","Viewed","Featured","Top Rated","Commented"};
	/**
	 * Spinner labels, kept in the same order as categortarraylist so a spinner position indexes
	 * that list. Both lists are static, so they are shared across instances.
	 */
	static ArrayList<String> finalcategorylist=new ArrayList<String>();
	static ArrayList<Category> categortarraylist=new ArrayList<Category>();
	Spinner recent,allcategory;
	public static Typeface font;
	String selectedCategory;
	View footerView;
	String selectedOrder;
	/**
	 * Page number of the last request, kept as text and parsed again by the scroll listener.
	 */
	String pageNumber;
	/**
	 * Set from the start of getvideos until a page or a failure has been handled. The scroll
	 * listener requests nothing while it is set.
	 */
	boolean isloading=false;


	/**
	 * Only inflates the layout. The views in it are looked up later in onActivityCreated through
	 * the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_clip__bucket, container, false);
		return view;

	}

	/**
	 * Finds the spinners and the list through the activity, so the layout must already be
	 * attached. The list, requests and listeners are only set up when a connection is reported;
	 * otherwise list stays null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recent=(Spinner)getActivity().findViewById(R.id.recent);
		allcategory=(Spinner)getActivity().findViewById(R.id.allcategory);
		font=Typeface.createFromAsset(getActivity().getAssets(),"fonts/ChocoCooky.ttf");

		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) 
		{
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			footerView=inflater.inflate(R.layout.footer,null,false);
			list = (RefreshableListView) getActivity().findViewById(R.id.Videolist);
			// The spinner shows this single placeholder entry until categories arrive.
			finalcategorylist.clear();
			finalcategorylist.add("All Categories");
			selectedOrder="Recent";
			selectedCategory="all";
			pageNumber="1";
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("order", selectedOrder);
			map.put("category",selectedCategory);
			map.put("page",pageNumber);
			// On newer platforms both requests go to the serial executor, so categories are
			// fetched before the first page. client ends up holding the video request.
			getCategory();
			getvideos(map);
			ArrayAdapter<String> allCategories=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finalcategorylist);
			allcategory.setAdapter(allCategories);

			ArrayAdapter<String> allRecent=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, recentlist);
			allRecent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recent.setAdapter(allRecent);

			recent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long arg3) {
					String selecteditem=parent.getItemAtPosition(pos).toString();
					if(selecteditem!=selectedOrder)
					{


						// Reads the first visible row and its offset and sets them again, so the
						// list keeps its scroll position.
						int index = list.getFirstVisiblePosition();
						View v = list.getChildAt(0);

						int top = (v == null) ? 0 : v.getTop();

						list.setSelectionFromTop(index, top);

						// A new order starts again from an empty list, so p is 0 and the page is
						// "1". A page still on its way for the old order is dropped.
						if(client!=null) client.cancel(true);
						objlist.clear();
						if(adapter!=null) adapter.notifyDataSetChanged();
						int p=objlist.size()/listSize;
						pageNumber=String.valueOf(p+1);
						HashMap<String,String> map=new HashMap<String,String>();
						selectedOrder=selecteditem;
						map.put("order", selectedOrder);
						map.put("category",selectedCategory);
						map.put("page",pageNumber);
						
						getvideos(map);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			}); 
		}
	}

	/**
	 * Parses the reply as a JSON array and appends one Video per element to objlist. isloading is
	 * cleared before getvideosResult, which removes the footer only when no load is running. On
	 * any exception, including a reply that is not an array, the footer and refresh indicator are
	 * cleared; videos added before the failure stay in objlist.
	 */
	GetJSONListener videoListen = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {  
			//get jsonresponse here:
			try
			{
				JSONArray jArray = new JSONArray(jsonFromNet);

				for(int i=0; i < jArray.length();i++) 
				{
					Video vid=new Video();
					JSONObject jObject = jArray.getJSONObject(i); 
					vid=vid.initWithJsonObject(jObject);
					objlist.add(vid);
				}
				isloading=false;
				getvideosResult();
				dialog.dismiss();
				if(list.isRefreshing())
				{
					list.completeRefreshing();
				}

			}
			catch(Exception e)
			{
				isloading=false;
				list.removeFooterView(footerView);
				dialog.dismiss();
				if(list.isRefreshing())
				{
					list.completeRefreshing();
				}
				System.out.println("Exception in videoListen is "+e.getMessage());
			}
		}
	};

	/**
	 * Needs list to be set, so it only works after a connected onActivityCreated. The footer is
	 * added only when a further page is appended to a non-empty list.
	 */
	@SuppressLint("NewApi")
	public void getvideos(HashMap<String,String> hmap)
	{
		if(objlist.size()==0&&!list.isRefreshing())
		{
			dialog= ProgressDialog.show(getActivity(), "", "Loading.. Please Wait..", true);
		}
		isloading=true;
		if(objlist.size()>0)
		{
			if(isloading)
			{
				list.addFooterView(footerView,getView(),false);
			}
		}
		// The URL is rebuilt from this base on every call. finalUrl is a field because the
		// background thread below reads it.
		finalUrl="http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getVideos";
		String order=hmap.get("order").toLowerCase();
		String page=hmap.get("page");
		String category=hmap.get("category");
		// Example: the label "Top Rated" becomes "top rated" and adds "&order=rating+desc".
		// "Featured" carries a second parameter, featured=yes, inside the same value.
		if(order.length()>0)	     
		{
			String val=null;
			if(order.equals("recent"))
			{
				val="date_added+desc";
			}
			else if(order.equals("viewed"))
			{
				val="views+desc";
			}
			else if(order.equals("featured"))
			{
				val="featured_date+desc&featured=yes";
			}
			else if(order.equals("top rated"))
			{
				val="rating+desc";
			}
			else if(order.equals("commented"))
			{
				val="comments_count+desc";
			}
			finalUrl=finalUrl+"&order="+val;
		}
		// The category parameter is left out when the value "all" is passed, so every category is
		// listed.
		if(category!="all")
		{
			finalUrl=finalUrl+"&category="+category;
		}
		if(page!=null)
		{
			finalUrl=finalUrl+"&page="+page;
		}

		// executeOnExecutor exists only above API 10, hence the suppressed lint warning. The
		// serial executor runs requests one at a time in start order, and older platforms fetch on
		// a plain thread instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			client = new JSONClient(getActivity(), videoListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, finalUrl);
			// the api key is masked so it does not end up in the log
			Log.i("finalurl",finalUrl.replaceAll("api_key=[^&]*","api_key=***"));

		}
		else
		{
			new Thread(new Runnable() {
				public void run() {
					try
					{
						GetData data=new GetData();
						String JsonString=data.getResponse(finalUrl); 
						JSONArray jArray = new JSONArray(JsonString);
						// The page is parsed off the main thread into a separate list.
						final ArrayList<Video> page = new ArrayList<Video>();

						for(int i=0; i < jArray.length();i++) 
						{
							Video vid=new Video();
							JSONObject jObject = jArray.getJSONObject(i); 
							vid=vid.initWithJsonObject(jObject);
							page.add(vid);
						}
						// Views and the list the adapter reads may only be touched on the main
						// thread, so the page and the result handling are posted back to it.
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								objlist.addAll(page);
								isloading=false;
								getvideosResult();
								dialog.dismiss();
								if(list.isRefreshing())
								{
									list.completeRefreshing();
								}
							}
						});
					}
					catch(Exception e)
					{
						dialog.dismiss();
						System.out.println("Exception VideoResult: "+e.getMessage());
						// A fragment no longer attached has no screen to set right.
						if(getActivity()!=null) getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								isloading=false;
								list.removeFooterView(footerView);
								if(list.isRefreshing())
								{
									list.completeRefreshing();
								}
							}
						});
					}

				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread after each page. The click, refresh and scroll listeners are set
	 * again on every call, replacing the earlier ones.
	 */
	public void getvideosResult()
	{

		// The adapter is created once around objlist. Later pages are added to that same list, and
		// the adapter is told of them. The footer is there while the adapter is set, so the list
		// takes a footer later on every platform version.
		if(list.getAdapter()==null)
		{
			adapter= new LazyAdapterVideos(getActivity(),objlist);
			list.addFooterView(footerView,null,false);
			list.setAdapter(adapter);
			list.removeFooterView(footerView);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
		// Keeps the scroll position steady while rows are added.
		int index = list.getFirstVisiblePosition();
		View v = list.getChildAt(0);

		int top = (v == null) ? 0 : v.getTop();

		list.setSelectionFromTop(index, top);

		if(!isloading)
		{
			list.removeFooterView(footerView);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) 
			{
				// The click position is used directly as an index into objlist. The Video travels
				// in the Intent, so it must be Serializable or Parcelable.
				Video video=objlist.get(position);
				Intent i=new Intent(getActivity(),Videoview.class);
				i.putExtra("Video", video);
				getActivity().startActivity(i);


			}
		});
		list.setOnRefreshListener(new RefreshableListView.OnRefreshListener()
		{

			@Override
			public void onRefresh(RefreshableListView listView) {
				// A refresh drops a page still on its way, clears the list and loads page 1 with
				// the current order and category.
				list.removeFooterView(footerView);
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("order", selectedOrder);
				map.put("category",selectedCategory);
				pageNumber="1";
				map.put("page","1");
				if(client!=null) client.cancel(true);
				objlist.clear();
				adapter.notifyDataSetChanged();
				getvideos(map);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {


			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 videos, firstVisibleItem 12 and 8 visible rows, 20 >= 20 gives
				// p = 1, and pageNumber "1" differs from 2, so page 2 is requested. If page 2
				// brings only 5 videos (25 in all), p stays 1 and pageNumber "2" equals p + 1, so
				// no further request is made.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if((lastInScreen >= totalItemCount)&&!isloading) {
					HashMap<String,String> map=new HashMap<String,String>();
					int p=objlist.size()/listSize;
					if(Integer.parseInt(pageNumber)!=p+1)
					{
						pageNumber=String.valueOf(p+1);
						map.put("order", selectedOrder);
						map.put("category",selectedCategory);
						map.put("page",pageNumber);
						getvideos(map);
					}
				}

			}
		});

	}
	/**
	 * Written by getvideos and read by its background thread.
	 */
	String finalUrl;
	/**
	 * Rebuilds categortarraylist, starting with an "All Categories" entry whose id is "all". The
	 * reply may be a JSON object whose values are categories or a JSON array of them;
	 * JSONTokener.nextValue tells which. The spinner is then filled by getcategoryResult.
	 */
	GetJSONListener catogeryListen = new GetJSONListener() {
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {  

			//get jsonresponse here:
			try
			{
				// The spinner is detached first, because finalcategorylist, which is about to be
				// cleared, backs its current adapter.
				allcategory.setAdapter(null);
				finalcategorylist.clear();
				categortarraylist.clear();
				Category allcat=new Category();
				allcat.setCategoryname("All Categories");
				allcat.setCategoryid("all");
				categortarraylist.add(allcat);
				Object json = new JSONTokener(jsonFromNet).nextValue();
				Log.i("json",json.toString());

				if (json instanceof JSONObject)
				{
					JSONObject obj=(JSONObject)json;
					for(Iterator<String> iter = obj.keys(); iter.hasNext();)
					{
						String key = iter.next();
						Category cat=new Category();
						JSONObject jObject = obj.getJSONObject(key); 
						cat=cat.initWithJsonObject(jObject);	
						categortarraylist.add(cat);
					}
				}
				else
				{ 
					JSONArray jArray = new JSONArray(jsonFromNet);

					for(int i=0; i < jArray.length();i++) 
					{
						Category cat=new Category();
						JSONObject jObject = jArray.getJSONObject(i); 
						cat=cat.initWithJsonObject(jObject);	
						categortarraylist.add(cat);
					}
				}
				getcategoryResult();
			}
			catch(Exception e)
			{
				dialog.dismiss();
				System.out.println("Category Exception : "+e.getMessage());
				// The spinner was emptied above; it gets back the entries parsed so far, at least
				// "All Categories".
				if(getActivity()!=null) getcategoryResult();
			}
		}
	};

	/**
	 * Uses the same two paths as getvideos, with a fixed categories URL. On older platforms the
	 * list is parsed on a thread and only the spinner update runs on the main thread. A failure
	 * there leaves the spinner with its placeholder entry.
	 */
	@SuppressLint("NewApi")
	public void getCategory()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			client = new JSONClient(getActivity(), catogeryListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getCategories&version=3&type=v"); 
			// the api key is masked so it does not end up in the log
			Log.i("category","http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getCategories&version=3&type=v".replaceAll("api_key=[^&]*","api_key=***"));
		}
		else
		{
			new Thread(new Runnable() {
				public void run() {
					try
					{
						GetData data=new GetData();
						JsonString=data.getResponse("http://videos.example/api/get.php?api_key=YOUR_API_KEY&mode=getCategories&version=3&type=v"); 
						categortarraylist.clear();
						Category allcat=new Category();
						allcat.setCategoryname("All Categories");
						allcat.setCategoryid("all");
						categortarraylist.add(allcat);
						Object json = new JSONTokener(JsonString).nextValue();

						if (json instanceof JSONObject)
						{
							JSONObject obj=(JSONObject)json;
							for(Iterator<String> iter = obj.keys(); iter.hasNext();)
							{
								String key = iter.next();
								Category cat=new Category();
								JSONObject jObject = obj.getJSONObject(key); 
								cat=cat.initWithJsonObject(jObject);	
								categortarraylist.add(cat);
							}
						}
						else
						{ 
							JSONArray jArray = new JSONArray(JsonString);

							for(int i=0; i < jArray.length();i++) 
							{
								Category cat=new Category();
								JSONObject jObject = jArray.getJSONObject(i); 
								cat=cat.initWithJsonObject(jObject);	
								categortarraylist.add(cat);
							}
						}

						// finalcategorylist is cleared on the main thread before it is refilled,
						// since the spinner still reads it.
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								allcategory.setAdapter(null);
								finalcategorylist.clear();
								getcategoryResult();
							}
						});
					}
					catch(Exception e)
					{

					}

				}
			}).start();
		}
	}

	/**
	 * Appends each category name in order, so spinner position pos matches index pos of
	 * categortarraylist. The caller must clear finalcategorylist first, or the names appear twice.
	 */
	public void getcategoryResult()
	{
		// Holds the label of the first entry until a selection is handled; the else branch below
		// sets the id "all" again.
		selectedCategory="All Categories";
		int count=categortarraylist.size();
		for (int i = 0; i < count; i++) 
		{
			finalcategorylist.add(categortarraylist.get(i).getCategoryname());
		}
		ArrayAdapter<String> allCategories=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finalcategorylist);
		allcategory.setAdapter(allCategories);


		allcategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				String selecteditem=parent.getItemAtPosition(pos).toString();
				if(selecteditem!=selectedCategory)
				{

					int index = list.getFirstVisiblePosition();
					View v = list.getChildAt(0);

					int top = (v == null) ? 0 : v.getTop();

					list.setSelectionFromTop(index, top);

					// Drops a pending request and empties the list, so p is 0 and page "1" of the
					// new category is loaded.
					if(client!=null) client.cancel(true);
					objlist.clear();
					if(adapter!=null) adapter.notifyDataSetChanged();
					int p=objlist.size()/listSize;
					pageNumber=String.valueOf(p+1);
					HashMap<String,String> map=new HashMap<String,String>();
					// The stored value is the category id, not its name; it is what getvideos
					// sends as the category parameter.
					Category selected=categortarraylist.get(pos);		    		 
					selectedCategory=selected.categoryid;
					map.put("order", selectedOrder);
					map.put("category",selectedCategory);
					map.put("page",pageNumber);
					getvideos(map);
				}
				else
				{
					selectedCategory="all";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}); 
	}

}
