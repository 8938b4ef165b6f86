/*
 * Searches the remote video site for users matching a query and lists them page by page. The query
 * arrives in the launching intent's "text" extra. Choosing a sort order in the spinner, or
 * submitting new text, clears objlist and requests page 1 through getUsers. getUsers builds the
 * URL and hands it to a JSONClient task, or on API 10 and lower to a plain thread. Both paths
 * append parsed Users to the shared objlist and call getUsersResult, which binds the list and
 * installs a scroll listener that requests the next page. The isloading flag stops scrolling from
 * starting a page request while one is pending, and tapping a row opens Userview.
 */
package com.web.tv;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterUsers;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;
import com.web.tv.netConnectivity.NetworkConnectivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSearch extends SherlockActivity implements SearchView.OnQueryTextListener
{

	SearchView searchView;
	TextView t;
	String mode;

	/**
	 * Number of users per page in the page arithmetic: the next page is objlist.size() / listSize
	 * + 1, so 40 loaded users give page 3.
	 */
	int listSize = 20;
	ProgressDialog dialog = null;
	ArrayList<User> objlist = new ArrayList<User>();
	ListView list;
	Spinner recent;

	/**
	 * Page last requested, kept as text because it goes straight into the URL; the scroll listener
	 * compares it with the computed next page so the same page is not asked for twice.
	 */
	String pageNumber;
	String selectedOrder;

	/**
	 * URL of the most recent request; the background-thread path compares its own URL against it
	 * to drop replies overtaken by a newer search.
	 */
	String finalUrl;

	/**
	 * Spinner labels; getUsers lowercases them to pick the sort parameter, so "Viewed" becomes
	 * "viewed" and maps to views+desc.
	 */
	String[] recentlist = {"Recent", "Viewed", "Commented"};
	int clicked = 0;

	boolean isloading = false;
	String previoustext;
	/**
	 * Task for the current request on newer API levels, kept so the next getUsers call can cancel
	 * it.
	 */
	JSONClient client;

	protected void onCreate(Bundle savedInstanceState)
	{

		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchuser);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Search text from the caller; getUsers URL-encodes it, and the SearchView shows it again.
		previoustext = getIntent().getStringExtra("text");

		recent = (Spinner) findViewById(R.id.recentUser);

		selectedOrder = "recent";
		pageNumber = "1";

		// Without a connection no adapter or listener is attached to the spinner, so nothing in
		// this method starts a search.
		if(NetworkConnectivity.sharedNetworkConnectivity().isConnected())
		{

			ArrayAdapter<String> allRecent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, recentlist);
			allRecent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recent.setAdapter(allRecent);

			recent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{

					String selecteditem = parent.getItemAtPosition(pos).toString();

					// A new order restarts the list: with objlist emptied, 0 / 20 + 1 yields page
					// 1, and getUsers shows the progress dialog again because the list is empty.
					objlist.clear();
					int p = objlist.size() / listSize;
					pageNumber = String.valueOf(p + 1);
					HashMap<String, String> map = new HashMap<String, String>();

					selectedOrder = selecteditem;
					map.put("order", selectedOrder);
					map.put("page", pageNumber);

					getUsers(map, previoustext);

				}

				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
		}

	}

	/**
	 * Builds the search URL from the query plus the order and page entries of hmap, records it in
	 * finalUrl and starts the request. Results are appended to objlist, so callers clear the list
	 * first when they want a fresh result set. An exception while building the request is printed,
	 * and no request is started.
	 */
	public void getUsers(HashMap<String, String> hmap, String previous)
	{

		try
		{

			String user = URLEncoder.encode(previous, "UTF-8");
			String searchUrl = "http://videosite.example/api/search.php?api_key=YOUR_API_KEY&type=users&query=" + user;

			// The blocking dialog appears only for a first page; later pages load behind the
			// visible list.
			if(objlist.size() == 0)
			{
				dialog = ProgressDialog.show(UserSearch.this, "", "Loading..Please wait..", true);
			}
			// Stops the scroll listener from asking for more pages while this request is running.
			// Only the result handler resets it, when the request has answered or failed.
			isloading = true;

			finalUrl = searchUrl;

			String order = hmap.get("order").toLowerCase();
			String page = hmap.get("page");

			if(order.length() > 0)
			{
				String val = null;

				// Example: order "Commented" with page "2" appends
				// &order=comments_count+desc&page=2; the featured value also adds a featured=yes
				// filter.
				if(order.equals("recent"))
				{
					val = "date_added+desc";
				}
				else if(order.equals("viewed"))
				{
					val = "views+desc";
				}
				else if(order.equals("featured"))
				{
					val = "featured_date+desc&featured=yes";
				}
				else if(order.equals("top rated"))
				{
					val = "rating+desc";
				}
				else if(order.equals("commented"))
				{
					val = "comments_count+desc";
				}
				finalUrl = finalUrl + "&order=" + val;
			}
			if(page != null)
			{
				finalUrl = finalUrl + "&page=" + page;
			}

			// Above API 10 the request runs as an AsyncTask on the serial executor, so tasks run
			// one at a time in submission order; older versions use a bare thread instead.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			{

				// A request still running belongs to a list that has since been cleared.
				if(client != null)
				{
					client.cancel(true);
				}
				client = new JSONClient(getApplicationContext(), userListen);
				client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, finalUrl);
			}
			else
			{

				// Copied to a final local so the thread can later compare it with finalUrl, which
				// a newer search may have replaced.
				final String url = finalUrl;
				new Thread(new Runnable()
				{

					public void run()
					{
						try
						{
							Log.i("Api-Level", "10");

							// Users are gathered in a local list first, so objlist is only touched
							// on the UI thread.
							final ArrayList<User> page = new ArrayList<User>();
							GetData data = new GetData();
							String JsonString = data.getResponse(url);

							// A JSON object reply carries an error message and adds no users; an
							// array reply holds one user object per element.
							Object json = new JSONTokener(JsonString).nextValue();
							if(json instanceof JSONObject)
							{
								JSONObject obj = (JSONObject) json;
								String err = obj.optString("err");
								Log.i("Error", err);
							}
							else if(json instanceof JSONArray)
							{
								JSONArray jArray = new JSONArray(JsonString);
								for (int i = 0; i < jArray.length(); i++)
								{
									User user = new User();
									JSONObject jObject = jArray.getJSONObject(i);
									user = user.initWithJsonObject(jObject);
									page.add(user);
								}
							}

							// List and dialog changes must run on the UI thread. A reply for a list
							// cleared since then is dropped.
							runOnUiThread(new Runnable()
							{

								public void run()
								{
									if(!url.equals(finalUrl))
									{
										return;
									}
									objlist.addAll(page);
									getUsersResult();
									dialog.dismiss();
									isloading = false;

								}
							});
						}
						catch(Exception e)
						{
							// On failure the screen is still refreshed and the loading flag reset,
							// so the dialog closes and an empty list shows its message.
							System.out.println("About Exception: " + e.getMessage());
							runOnUiThread(new Runnable()
							{

								public void run()
								{
									if(!url.equals(finalUrl))
									{
										return;
									}
									getUsersResult();
									dialog.dismiss();
									isloading = false;
								}
							});
						}
					}
				}).start();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Receives the raw reply from JSONClient and, unlike the thread path, adds users straight into
	 * objlist, reading object and array replies the same way. Parsing failures still run the
	 * refresh and clear isloading.
	 */
	GetJSONListener userListen = new GetJSONListener()
		{

			public void onRemoteCallComplete(String jsonFromNet)
			{
				try
				{

					Object json = new JSONTokener(jsonFromNet).nextValue();
					if(json instanceof JSONObject)
					{
						JSONObject obj = (JSONObject) json;
						String err = obj.optString("err");
						Log.i("Error", err);
					}
					else if(json instanceof JSONArray)
					{
						JSONArray jArray = new JSONArray(jsonFromNet);
						for (int i = 0; i < jArray.length(); i++)
						{
							User user = new User();
							JSONObject jObject = jArray.getJSONObject(i);
							user = user.initWithJsonObject(jObject);
							objlist.add(user);
						}
					}

					getUsersResult();
					dialog.dismiss();
					isloading = false;

				}
				catch(Exception e)
				{
					System.out.println("Exception User : " + e.getMessage());
					getUsersResult();
					dialog.dismiss();
					isloading = false;
				}
			}
		};

	/**
	 * Refreshes the screen from objlist. The adapter is created once around objlist itself, so
	 * later additions and clears only need notifyDataSetChanged. The click and scroll listeners
	 * are reinstalled on each call, replacing the earlier ones.
	 */
	public void getUsersResult()
	{

		// The message is shown when the list is empty but never hidden here; onQueryTextSubmit
		// hides it before a new search.
		if(objlist.isEmpty())
		{
			t = (TextView) findViewById(R.id.usererror);
			t.setVisibility(View.VISIBLE);
			t.setText("No Related User");
		}

		list = (ListView) findViewById(R.id.listSearchUser);
		if(list.getAdapter() == null)
		{
			LazyAdapterUsers adapter = new LazyAdapterUsers(this, objlist);
			list.setAdapter(adapter);
		}
		else
		{
			LazyAdapterUsers adapter = (LazyAdapterUsers) list.getAdapter();
			adapter.notifyDataSetChanged();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{

				// position indexes objlist directly because the adapter is backed by that same
				// list; Userview reads the User back with getSerializableExtra.
				User u = objlist.get(position);

				// launch activity here
				Intent i = new Intent(getApplicationContext(), Userview.class);
				i.putExtra("User", u);
				startActivity(i);
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			// Runs when the last row is on screen. Example: after a full first page of 20, p is 1
			// and page 2 is requested. If page 1 brought only 15 users, p is 0, the next page
			// equals pageNumber 1, and nothing is requested, so a short page ends paging.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				int lastInScreen = firstVisibleItem + visibleItemCount;
				if((lastInScreen >= totalItemCount) && isloading == false)
				{

					HashMap<String, String> map = new HashMap<String, String>();
					int p = objlist.size() / listSize;
					if(Integer.parseInt(pageNumber) == p + 1)
					{

					}
					else
					{
						pageNumber = String.valueOf(p + 1);
						map.put("order", selectedOrder);
						map.put("page", pageNumber);
						getUsers(map, previoustext);
					}
				}
			}
		});
	}

	/**
	 * Builds the action-bar search field pre-filled with the current query; because that text
	 * equals previoustext, submitting it unchanged starts no new search.
	 */
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{

		 searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search User");
		 
		 searchView.setQuery(previoustext, true);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.clearFocus();
		 
		 menu.add("Search").setIcon(R.drawable.abs__ic_search) .setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	public boolean onQueryTextSubmit(String query)
	{
		{
			// The current text submitted again starts no new search; it only toggles the keyboard.
			if(previoustext.equals(query)){
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				
				
			}else{
				// t exists only after an empty result has shown the message, so the null check
				// skips hiding before any result has arrived.
				if(objlist.isEmpty() && t != null){
					t.setVisibility(View.GONE);		
				}
				
				searchView.clearFocus();
				previoustext=query;
				objlist.clear(); // Make Empty The Array List
				
				// Reports the search as a screen view whose screen name includes the query text.
				Tracker	tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
				GAServiceManager.getInstance().setLocalDispatchPeriod(15);
				tracker.set("&cd", "User Search:"+previoustext);
				tracker.send(MapBuilder.createAppView().build());
				
					// objlist was just cleared, so this always computes page 1; the current sort
					// order is kept.
					int p=objlist.size()/listSize;
					pageNumber=String.valueOf(p+1);
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("order",selectedOrder);
					map.put("page",pageNumber);
					getUsers(map, previoustext); 
			}
			
			
		} 

		// Returning false leaves the SearchView to apply its default submit handling as well.
		return false;
	}

	public boolean onQueryTextChange(String newText)
	{
		return false;
	}

	/**
	 * The up button closes this screen; every item is reported as handled, including ones not
	 * matched.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;

		}
		return true;
	}
}
