/*
 * Shows a paged, pull-to-refresh list of user channels that can be sorted by an order spinner and
 * filtered by a category spinner; submitting a search opens a separate search screen. When the
 * network is connected, onActivityCreated requests page 1 with order "Recent" and category "all",
 * then asks for the categories. getUser builds the request from an order/category/page map and
 * fetches it with JSONClient on API 11 and up, or with a plain thread on older versions. Both
 * paths add the parsed users to objlist and call getUserResult on the UI thread. getUserResult
 * binds the adapter and installs the click, refresh and scroll listeners, which call getUser
 * again. Spinner changes and refresh cancel the pending client, clear objlist and restart from
 * page 1; objlist, pageNumber and isloading are shared by all of these paths.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.SearchView;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterUsers;
import com.web.tv.classes.Category;
import com.web.tv.classes.User;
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

public class Channel extends SherlockFragment implements SearchView.OnQueryTextListener{
	RefreshableListView list;
	Spinner recentUser,allcategoryUser;
	TextView t;
	/**
	 * pageNumber is the last page requested, as a string; the scroll listener compares it with
	 * objlist.size()/listSize + 1 so that each page is asked for only once.
	 */
	String pageNumber,finalUrl,selectedCategory,selectedOrder;
	View footerView;
	/**
	 * Page size used to work out the next page: with 40 users loaded, 40/20 = 2, so page "3" is
	 * requested next.
	 */
	int listSize = 20; 
	/**
	 * Shown only for a first load into an empty list that is not a pull-to-refresh; both response
	 * paths dismiss it.
	 */
	ProgressDialog dialog = null;
	/**
	 * These labels are lowercased in getUser and mapped there to the order parameter.
	 */
	String[] recentlist = {"Recent","Top Rated","Featured","Most Hits","Commented"};
	/**
	 * Holds Category objects in the same order as the category spinner's labels, so a spinner
	 * position indexes this list directly.
	 */
	ArrayList<Category> categortarraylist = new ArrayList<Category>();
	ArrayList<String> finalcategorylist = new ArrayList<String>();
	ArrayList<User> objlist = new ArrayList<User>();
	LazyAdapterUsers adapter;
	/**
	 * The latest users request on API 11 and up; it is cancelled before an order change, a
	 * category change or a refresh starts a new page 1.
	 */
	JSONClient client;
	/**
	 * Set in getUser and cleared when a response or failure is handled; while it is true, the
	 * scroll listener asks for no further page.
	 */
	boolean isloading  = false;
	/**
	 * Set to 1 once "No Channels" is shown, so that a later non-empty result knows t was looked up
	 * and hides it.
	 */
	int emptyState = 0;
	public Channel() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,Bundle bund){
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.channel, group, false);
		return v;
	}
	@Override	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recentUser = (Spinner)getActivity().findViewById(R.id.Userrecent);
		allcategoryUser = (Spinner) getActivity().findViewById(R.id.Userallcategory);
		// When offline nothing is set up: no list, empty spinners, no listeners and no request.
		if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	// Inflated once and then added and removed repeatedly as the "loading more" row at the
		 	// bottom of the list.
		 	footerView = inflater.inflate(R.layout.footer, null, false);
		 	list = (RefreshableListView)getActivity().findViewById(R.id.Userlist);
		 	// Placeholder entry that stays until the categories response rebuilds this list.
		 	finalcategorylist.add("All Categories");
		 	selectedOrder =  "Recent";
		 	selectedCategory = "all";
		 	pageNumber = "1";
		 	HashMap<String,String> map = new HashMap<String,String>();
		 	map.put("order", selectedOrder);
		 	map.put("category", selectedCategory);
		 	map.put("page", pageNumber);
		 	// On API 11 and up both requests run through AsyncTask.SERIAL_EXECUTOR, so the
		 	// categories request starts only after the users task has finished.
		 	getUser(map);
			getCategory();
			ArrayAdapter<String> allCategories = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finalcategorylist);
			allcategoryUser.setAdapter(allCategories);
			//Recent List adapter
			ArrayAdapter<String> allRecent = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, recentlist);
			allRecent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recentUser.setAdapter(allRecent);
			//Recent List Listeners
			recentUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
					String selecteditem = parent.getItemAtPosition(pos).toString();
					// Both strings are literals and therefore interned, so the spinner's first
					// callback, for "Recent", matches selectedOrder and does not trigger a second
					// load.
					if(selecteditem == selectedOrder){
					
					}else{
					int index = 0;
					View v;
					int top;
					// Remembers the first visible row and its pixel offset and applies them again,
					// so the list keeps its scroll position.
					index = list.getFirstVisiblePosition();
			        v = list.getChildAt(0);
			        top = (v == null) ? 0 : v.getTop();
			        list.setSelectionFromTop(index, top);
			        // A page still on its way for the old order is dropped.
			        if(client != null) client.cancel(true);
			        objlist.clear();
			        if(adapter != null) adapter.notifyDataSetChanged();
					// objlist was just cleared, so p is 0 and the request is for page "1".
					int p = objlist.size()/listSize;
					pageNumber = String.valueOf(p+1);
					HashMap<String,String> map = new HashMap<String,String>();
					selectedOrder = selecteditem;
					map.put("order", selectedOrder);
					map.put("category", selectedCategory);
					map.put("page", pageNumber);
					getUser(map);
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}
	//Internet Response For User
	GetJSONListener userListen = new  GetJSONListener() {
		// Parses the body as a JSON array of users and appends them to objlist. If parsing fails
		// part-way, the users already added stay in objlist, but getUserResult is not called; only
		// the footer, the dialog and the refresh state are reset.
		public void onRemoteCallComplete(String jsonFromNet) {
				
			try{
				User user;
				JSONArray jArray = new JSONArray(jsonFromNet);
				for(int i=0;i<jArray.length();i++){
					user = new User();
					JSONObject jObject = jArray.getJSONObject(i);
					user = user.initWithJsonObject(jObject);
					objlist.add(user);
				}
					// Cleared before getUserResult, so that call also removes the footer.
					isloading = false;
					getUserResult();
					dialog.dismiss();
					if(list.isRefreshing() == true)
					{list.completeRefreshing(); }
					
			}catch(Exception e){
				isloading = false;
				list.removeFooterView(footerView);
				dialog.dismiss();
				if(list.isRefreshing() == true)
				{list.completeRefreshing(); }
				System.out.println("Channal Exception : "+e.getMessage());
			}
		}
	};
	 //Get All the User Channels
	 public void getUser(HashMap<String,String> hmap){
		 if((objlist.size()==0) && (list.isRefreshing() == false)){
			 dialog = ProgressDialog.show(getActivity(), "", "Loading.. Please Wait..", true);
		 }
		 isloading  = true;
		 // isloading was just set, so the footer is added whenever the list already has rows,
		 // marking a next page in progress.
		 if((objlist.size()>0) && (isloading == true)){
				list.addFooterView(footerView, getView(), false);
			}
		finalUrl = "http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getChannels";
		String order = hmap.get("order").toLowerCase();
	 	String page = hmap.get("page");
	 	String category = hmap.get("category");
	 	// Maps the lowercased label to the order value: "Most Hits" becomes "most hits", which
	 	// appends "&order=profile_hits+desc"; "Featured" appends "&order=&featured=yes".
	 	if(order.length()>0){
	 		String val = null;
	 		if(order.equals("recent")){
	 			val = "doj+desc";
	 		}else if(order.equals("top rated")){
	 			val = "";
	 		}else if(order.equals("featured")){
	 			val = "&featured=yes";
	 		}else if(order.equals("viewed") || order.equals("most hits")){
	 			val = "profile_hits+desc";
	 		}else if(order.equals("commented")){
	 			 val = "total_comments+desc";
	 		}
	 				finalUrl+="&order=" +val;
	 	}
	 	// The "all" set in onActivityCreated and on refresh is the same interned literal, so those
	 	// requests carry no category parameter.
	 	if(category != "all"){
	 		finalUrl+="&category=" +category;	
	 	}
 		if(page!=null){
 			finalUrl+="&page=" +page;	
 		}
 	// executeOnExecutor exists only from API 11, so older devices fetch on a plain thread and post
 	// the UI work back.
 	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
 		client = new JSONClient(getActivity(),userListen);
 		client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, finalUrl);
 	}else{
 		Log.i("For Api-Level", "10");
 		new Thread(new Runnable() { 
 			  public void run() {
 				try{
 					GetData data = new GetData();
 					String jsonstring = data.getResponse(finalUrl);
 					User user;
						JSONArray jArray = new JSONArray(jsonstring);
						// Parsed apart and added on the UI thread, where the adapter reads objlist.
						final ArrayList<User> page = new ArrayList<User>();
						for(int i=0;i<jArray.length();i++){
							user = new User();
							JSONObject jObject = jArray.getJSONObject(i);
							user = user.initWithJsonObject(jObject);
							page.add(user);
						}
 					getActivity().runOnUiThread(new Runnable() { 
							 public void run() {
							objlist.addAll(page);
							isloading  = false;
					 		getUserResult();
							dialog.dismiss();
							if(list.isRefreshing() == true)
							{list.completeRefreshing(); }
					 		
 							 }
 						 }); 
 				}catch (Exception e) {	 
 				System.out.println("Exception UserResult: "+e.getMessage());
 				dialog.dismiss();
 				// A fragment no longer attached has no screen to set right.
 				if(getActivity() != null) getActivity().runOnUiThread(new Runnable() { 
						 public void run() {
						isloading  = false;
						list.removeFooterView(footerView);
						if(list.isRefreshing() == true)
						{list.completeRefreshing(); }
						 }
					 }); 
 			  } 
 			  }
 		  }).start();

 	 }
	 }
	 //Category Listener
	 GetJSONListener catogeryListen = new GetJSONListener() {
			// Rebuilds the category choices: an "All Categories" entry with id "all" comes first,
			// followed by the categories from either a JSON object whose values are categories or
			// a JSON array of them.
			public void onRemoteCallComplete(String jsonFromNet) {
				
				try{
					// The spinner is detached before its backing list is cleared, so it does not
					// draw from a list that is changing.
					allcategoryUser.setAdapter(null);
					finalcategorylist.clear();
					Category allcat = new Category();
					allcat.setCategoryname("All Categories");
					allcat.setCategoryid("all");
					categortarraylist.add(allcat);
					Category cat;
					Object json = new JSONTokener(jsonFromNet).nextValue();
					// In the object form the categories follow the key iteration order of
					// JSONObject.
					if (json instanceof JSONObject) {
					JSONObject obj = (JSONObject) json;
					Iterator<String> i = obj.keys();
					while (i.hasNext()) {
						String key = i.next();
					    cat = new Category();
						JSONObject jObject = obj.getJSONObject(key);
						cat = cat.initWithJsonObject(jObject);
						categortarraylist.add(cat);
					}
					}else{
						JSONArray jArray = new JSONArray(jsonFromNet);
						for(int i=0;i<jArray.length();i++){
							cat = new Category();
							JSONObject jObject = jArray.getJSONObject(i);  
							cat = cat.initWithJsonObject(jObject);
							categortarraylist.add(cat);
				    }
				}
					getcategoryResult();
				}catch(Exception e){
					System.out.println("Categorey Exception : "+e.getMessage());
					// The spinner was emptied above; it gets back the entries parsed so far, at
					// least "All Categories".
					if(getActivity() != null) getcategoryResult();
				}
			}
		};
	//Get User Category
	public void getCategory(){
		// Uses the same API-level split as getUser, with a fixed categories URL.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			JSONClient client = new JSONClient(getActivity(),catogeryListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getCategories&version=3&type=u");
		}else{
			 // Parsing runs on this thread; only the spinner update is posted to the UI thread.
			 new Thread(new Runnable() { 
	 			  public void run() {
	 				  try{
	 					  Log.i("For Api-Level", "10"); 		
	 					  GetData data = new GetData();
	 	 					String JsonString = data.getResponse("http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getCategories&version=3&type=u");
	 						Category allcat = new Category();
	 						allcat.setCategoryname("All Categories");
	 						allcat.setCategoryid("all");
	 						categortarraylist.add(allcat);
	 						Category cat;
	 						Object json = new JSONTokener(JsonString).nextValue();
	 						if (json instanceof JSONObject) {
	 						JSONObject obj = (JSONObject) json;
	 						Iterator<String> i = obj.keys();
	 						while (i.hasNext()) {
	 							String key = i.next();
	 						    cat = new Category();
	 							JSONObject jObject = obj.getJSONObject(key);
	 							cat = cat.initWithJsonObject(jObject);
	 							categortarraylist.add(cat);
	 						}
	 						}else{
	 							JSONArray jArray = new JSONArray(JsonString);
	 							for(int i=0;i<jArray.length();i++){
	 								cat = new Category();
	 								JSONObject jObject = jArray.getJSONObject(i);  
	 								cat = cat.initWithJsonObject(jObject);
	 								categortarraylist.add(cat);
	 					    }
	 					}
	 						getActivity().runOnUiThread(new Runnable() { 
	 							  public void run() {
	 				  				allcategoryUser.setAdapter(null);	
	 				  				finalcategorylist.clear();
	 				  				getcategoryResult();
	 					 		} 
	 					  });
	 	 		} catch (Exception e) {	 
	 	 				System.out.println("Exception category: "+e.getMessage()); 
	 	 				} 
	 				  } 
	 			}).start();
		}
	}
	//Category Response
	public void getcategoryResult(){
		// Set to the same "All Categories" literal as the first entry, so the spinner's first
		// callback for position 0 can match it and skip a reload.
		selectedCategory ="All Categories";
		int count = categortarraylist.size();
		// finalcategorylist is filled in categortarraylist order, so spinner position i names
		// categortarraylist.get(i).
		for(int i=0;i<count;i++){
			finalcategorylist.add(categortarraylist.get(i).getCategoryname());
		}
		ArrayAdapter<String> allCategories = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, finalcategorylist);
		allcategoryUser.setAdapter(allCategories);
		//Listeners
		allcategoryUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {
				String selecteditem = parent.getItemAtPosition(pos).toString();
				// The matching first callback only sets the id back to "all" and does not load
				// anything.
				if(selecteditem == selectedCategory){
					selectedCategory = "all";
				}else{
				int index = 0;
				View v;
				int top;
				index = list.getFirstVisiblePosition();
		        v = list.getChildAt(0);
		        top = (v == null) ? 0 : v.getTop();
		        list.setSelectionFromTop(index, top);
		        if(client != null) client.cancel(true);
		        objlist.clear();
		        if(adapter != null) adapter.notifyDataSetChanged();
				int p = objlist.size()/listSize;
				pageNumber = String.valueOf(p+1);
				HashMap<String,String> map = new HashMap<String,String>();
				// The position maps straight to categortarraylist, and the category id, not its
				// label, is sent with the request.
				Category selected = categortarraylist.get(pos);
				selectedCategory = selected.categoryid;
				map.put("order", selectedOrder);
				map.put("category", selectedCategory);
				map.put("page", pageNumber);
				getUser(map);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
		}
      });
	}
	//Get User Result
	public void getUserResult(){
		if(objlist.isEmpty()){
			// t is looked up only here; emptyState tells the non-empty branch that it can use t.
			t = (TextView)getActivity().findViewById(R.id.channelerror);
			t.setVisibility(View.VISIBLE);
			t.setText("No Channels");
			emptyState = 1;
		}else{
			if(emptyState == 1){
				t.setVisibility(View.GONE);
			}
			// The adapter is created once over objlist; later pages are appended to the same list
			// and the adapter is told of them. The footer is there while the adapter is set, so the
			// list takes a footer later on every platform version.
			if(list.getAdapter() == null){
				adapter = new LazyAdapterUsers(getActivity(),objlist);
				list.addFooterView(footerView, null, false);
				list.setAdapter(adapter);
				list.removeFooterView(footerView);
			}else{
				adapter.notifyDataSetChanged();
			}
			// Reapplies the first visible row and its offset, so appending a page does not move
			// the view.
			int index = 0;
			View v;
			int top;
			index = list.getFirstVisiblePosition();
	        v = list.getChildAt(0);
	        top = (v == null) ? 0 : v.getTop();
	        list.setSelectionFromTop(index, top);
	        // The footer stays only while another page load is still pending.
	        if(isloading ==false){
				list.removeFooterView(footerView);
			}
		  /* Listeners */
	     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> parent, View view,
					 int position, long id) {
				 // The clicked row's User is passed to Userview under the "User" key.
				 User u = objlist.get(position);
				 Intent i = new Intent(getActivity(),Userview.class);
				 i.putExtra("User", u);
				 startActivity(i); 
			   }
			});
	     list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
             @Override
             public void onRefresh(RefreshableListView listView) { 
            	 // Removing the footer first means a refresh shows only the list's own refresh
            	 // state.
            	 list.removeFooterView(footerView);
                 HashMap<String,String> map = new HashMap<String,String>();
               	 map.put("order", selectedOrder);
            	 map.put("category", selectedCategory);
            	 pageNumber = "1";
            	 map.put("page","1");
                 // Cleared before getUser so the reload starts from page 1, and a page still on
                 // its way is dropped; isRefreshing suppresses both the dialog and the footer.
                 if(client != null) client.cancel(true);
                 objlist.clear();
                 adapter.notifyDataSetChanged();
                 getUser(map);

            
             }
         });
	     list.setOnScrollListener(new AbsListView.OnScrollListener() {
				 public void onScrollStateChanged(AbsListView view,
		                    int scrollState) {

		         }

				 public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
					 // Loads more when the last visible row reaches the end: with 20 users, p = 1
					 // and page "2" is requested. If a page brings fewer rows, such as 25 users in
					 // total, p stays 1, page 2 equals pageNumber, and no further request is sent.
					 int lastInScreen = firstVisibleItem + visibleItemCount;
					 if((lastInScreen >= totalItemCount) && (isloading == false)){	 
					int p = objlist.size()/listSize;
					
					if(Integer.parseInt(pageNumber)!= p+1){
						pageNumber = String.valueOf(p+1);
						HashMap<String,String> map = new HashMap<String,String>();
						   	map.put("order", selectedOrder);
						   	map.put("category", selectedCategory);
						    map.put("page",pageNumber);
						   	getUser(map);
					}
				  }
		         }
			});
         
		}
		
	}
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling; only a submit is
		// acted on.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens UserSearch with the query under the "text" key.
		Intent i = new Intent(getActivity(),UserSearch.class);
		i.putExtra("text", query);
		startActivity(i);
		return false;
	}
}
