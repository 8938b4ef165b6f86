/*
 * Runs a three-tab action-bar screen for videos, channels and account, creating each tab's
 * fragment on its first selection and afterwards only hiding and showing it. The menu handed to
 * onCreateOptionsMenu is kept in topMenu and is cleared and refilled by the tab listener, the
 * sign-out dialog and onResume through setMenuBarForType or setMenuBarForLogin, while onKeyDown
 * appends to it. extraMenuAdded records whether the menu-key items are present, and clicked
 * records which menu action sent the user to sign in, so onResume can redraw the menu on return.
 * On creation it starts a network monitor, whose loss callback offers the Wi-Fi settings, and
 * sends an auth check whose reply fills the shared User's id and name when someone is already
 * signed in.
 */
package com.web.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.selvotec.www.R;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;
import com.web.tv.netConnectivity.NetworkConnectivity;
import com.web.tv.netConnectivity.NetworkMonitorListener;
import com.web.tv.thumb.ImageLoader;

import org.json.JSONObject;

/**Main Activity of Application showing videos,
 *  channels and Account Tabs with searchbox.
 */
public class TabFragment extends SherlockFragmentActivity implements SearchView.OnQueryTextListener,
		NetworkMonitorListener {

	/**
	 * Tab fragments, null until their tab is first selected; after that the same instance is shown
	 * and hidden.
	 */
	Videos clipbucket;
	Channel channel;

	Account account;
	int id;
	SearchView searchView;
	/**
	 * Menu captured in onCreateOptionsMenu so handlers outside that callback can rebuild it; it
	 * must be set before any of them touch it.
	 */
	Menu topMenu;
	/**
	 * 0 means the menu-key items (Sign-In or Sign-Out, and Upload) are not in the menu yet, 1
	 * means they are; every rebuild resets it to 0 so the key adds them again.
	 */
	int extraMenuAdded = 0;
	/**
	 * Hint text of the current search box; onQueryTextSubmit picks the search screen from it.
	 */
	String placeholder;

	/**
	 * Creates a methods for number of menu items in action bar and its behavior
	 * for each tab
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Type 0 draws the videos search box for the first menu.
		topMenu = menu;
		setMenuBarForType(0);
		return true;

	}

	/**
	 * Builds a new SearchView on every call and adds it as a collapsible Search item; type 1 gives
	 * the user search hint, any other value the video search hint. Callers clear topMenu first so
	 * Search items do not pile up.
	 */
	public void setMenuBarForType(int type) {

		searchView = new SearchView(getSupportActionBar().getThemedContext());
		placeholder = "Search Videos";

		if (type == 1) // Users
			placeholder = "Search Users";

		searchView.setQueryHint(placeholder);
		searchView.setOnQueryTextListener(this);

		searchView.clearFocus();
		
		
		
		/* Setting white text and hint colors of the search field */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Finds the text field inside the library's search view by its resource id so its hint
			// and text can be drawn white.
			AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.abs__search_src_text);
			searchTextView.setHintTextColor(getResources().getColor(android.R.color.white));
			searchTextView.setTextColor(getResources().getColor(android.R.color.white));
		}
		
		
		topMenu
				.add("Search")
				.setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	/**
	 * Acts only while the account tab (position 2) is selected: clears the menu, then adds Upload
	 * when a user is signed in, otherwise logIn. These titles are the strings
	 * onOptionsItemSelected matches on; with isLight fixed at false the non-inverse icons are
	 * used.
	 */
	public void setMenuBarForLogin() {
		boolean isLight = false;
		ActionBar bar=getSupportActionBar();
		if (bar.getSelectedTab().getPosition()==2) {
			
			topMenu.clear();
			if (SigninUser.isUserLogin()) {
				MenuItem mi = topMenu.add("Upload");
				mi.setIcon(isLight ? R.drawable.upload_inverse : R.drawable.upload);
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				MenuItem mi = topMenu.add("logIn");
				mi.setIcon(isLight ? R.drawable.social_person_inverse
						: R.drawable.social_person);
				mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so it applies to the views built there.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);

		// For setting White color of label of action bar
		ActionBar bar = getSupportActionBar();
		// Tab navigation is switched on before any tab is added.
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Finds the platform's action bar title view by its name at run time so it can be made
			// white and centered.
			int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
			TextView actionBarTextView = (TextView) findViewById(actionBarTitleId);
			actionBarTextView.setTextColor(Color.WHITE);
			actionBarTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
			bar.setBackgroundDrawable(d);
		}

		/**
		 * Configure NetworkConnection Monitor
		 */
		NetworkConnectivity.sharedNetworkConnectivity().configure(this);
		// The monitor is configured with this activity, given this activity as listener, then
		// started; connectionLost below is its callback.
		NetworkConnectivity.sharedNetworkConnectivity().addNetworkMonitorListener(
				this);
		NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();

		// Each tab gets its own MyTabListener instance, but all of them work on this activity's
		// shared fields.
		ActionBar.Tab videosTab = bar.newTab();

		ActionBar.Tab channelsTab = bar.newTab();

		ActionBar.Tab accountTab = bar.newTab();

		videosTab.setText("Videos");

		channelsTab.setText("Channels");

		accountTab.setText("Account");

		videosTab.setTabListener(new MyTabListener());

		channelsTab.setTabListener(new MyTabListener());

		accountTab.setTabListener(new MyTabListener());
		
		// Adding order fixes the positions 0 (Videos), 1 (Channels) and 2 (Account) that the rest
		// of the class switches on.
		bar.addTab(videosTab);

		bar.addTab(channelsTab);

		bar.addTab(accountTab);
		
		// executeOnExecutor exists only from API 11, so above API 10 the JSONClient task is used
		// and its reply goes to checkAuth; otherwise a plain thread does the same work with
		// GetData.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

			// HTTP Task to check authorization status
			JSONClient client = new JSONClient(getApplicationContext(), checkAuth);
			
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"https://videoportal.example/api/auth.php?api_key=YOUR_API_KEY&mode=checkAuth");

		} else {// Native API Handler
			
			new Thread(new Runnable() {
				@Override
					public void run() {
						try {
						Log.i("Api-Level", "10");
						GetData data = new GetData();
						
						// Blocking request on the background thread; a network or JSON parse error
						// lands in the catch below and is only printed.
						final String JsonString = data.getResponse("https://videoportal.example/api/auth.php?api_key=YOUR_API_KEY&mode=checkAuth");
						JSONObject jObject = new JSONObject(JsonString);
						// The reply is applied only when a user is already signed in; optString
						// yields an empty string for a missing key.
						if (SigninUser.isUserLogin()) {
							
							String name = jObject.optString("username");
							String id = jObject.optString("userid");
							SigninUser.setUserId(id);
							SigninUser.setDisplayName(name);
							}
						// Only logs the raw reply, on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Log.i("checkAuth", JsonString);
								
							}
						});
					
						} catch (Exception e) {
							System.out.println("Exception checkAuth: " + e.getMessage());
						}
					}

				}).start();
		}

	}

	/**
	 * Shared User instance; all sign-in checks in this class read it.
	 */
	User SigninUser = User.getInstance();

	/**
	 * Empty until a menu action sends the user to Login or Uploader; "logIn", "Sign-In" or
	 * "Upload" is read back in onResume.
	 */
	String clicked = "";

	/**
	 * 
	 * Opens the video or user search screen for the query submitted
	 * in the action bar search box
	 * */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Compares the hint against the two strings set in setMenuBarForType; the query goes to
		// the search screen as the "text" extra. Returning false leaves the event unconsumed for
		// the SearchView.
		if (placeholder == "Search Videos") {
			Intent i = new Intent(TabFragment.this, VideosSearch.class);
			i.putExtra("text", query);
			searchView.clearFocus();
			topMenu.close();
			startActivity(i);
		} else if (placeholder == "Search Users") {
			Intent i = new Intent(TabFragment.this, UserSearch.class);
			i.putExtra("text", query);
			searchView.clearFocus();
			topMenu.close();
			startActivity(i);
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Handles the action bar and overflow menu items
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isLight = false;

		// Items are told apart only by title, so these strings must match the ones used when the
		// items are added. Setting clicked lets onResume redraw the menu after login.
		if (item.getTitle().equals("logIn")) {
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			clicked = "logIn";
		} else if (item.getTitle().equals("Sign-In")) {
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			clicked = "Sign-In";
		} else if (item.getTitle().equals("Sign-Out")) {

			// Sign-out only happens after confirmation; both buttons go to dialogClickListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Logout");
			builder.setIcon(isLight ? R.drawable.logout
					: R.drawable.logout_inverse);
			String msg = "Are you sure?";
			builder.setMessage(msg)
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();

		} else if (item.getTitle().equals("Upload")) {
			// A signed-in user goes straight to Uploader; otherwise login first, with clicked set
			// so the menu is redrawn on return.
			if (SigninUser.isUserLogin()) {

				Intent i = new Intent(this, Uploader.class);
				startActivity(i);
			} else {
				Intent i = new Intent(this, Login.class);
				startActivity(i);
				clicked = "Upload";
			}
		}
		// Every item is reported as handled, including unmatched titles.
		return true;
	}

	/** Performing different tasks when user clicked on each tab */
	private class MyTabListener implements ActionBar.TabListener {

		/**
		 * On the first visit to a tab its fragment is added to the content view; later visits show
		 * it. Tabs 1 and 2 rebuild the menu on both paths, while tab 0 rebuilds it only on later
		 * visits and otherwise relies on onCreateOptionsMenu.
		 */
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (tab.getPosition() == 0) {
				if (clipbucket == null) {

					clipbucket = new Videos();
					ft.add(android.R.id.content, clipbucket);
				} else {
					topMenu.clear();
					extraMenuAdded = 0;
					setMenuBarForType(0);
					ft.show(clipbucket);
				}
			} else if (tab.getPosition() == 1) {
				if (channel == null) {
					channel = new Channel();
					ft.add(android.R.id.content, channel);
					extraMenuAdded = 0;
					topMenu.clear();
					setMenuBarForType(1);
				}

				else {
					extraMenuAdded = 0;
					ft.show(channel);
					topMenu.clear();
					setMenuBarForType(1);
				}
			} else if (tab.getPosition() == 2) {
				if (account == null) {
					account = new Account();
					// Marks the account tab so onResume redraws its menu once the user returns
					// signed in.
					clicked = "logIn";
					ft.add(android.R.id.content, account);
					extraMenuAdded = 0;
					topMenu.clear();
					setMenuBarForLogin();
				} else {
					extraMenuAdded = 0;
					clicked = "logIn";
					ft.show(account);
					topMenu.clear();
					setMenuBarForLogin();
				}
			}

		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			// Hides every fragment created so far, not just the one for the tab being left;
			// onTabSelected shows the incoming one again.
			if (clipbucket != null) {

				ft.hide(clipbucket);
			}
			if (channel != null) {

				ft.hide(channel);
			}

			if (account != null) {

				ft.hide(account);

			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

	};

	/**
	 * Method implementation for Three Dot Button
	 * */

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// On the menu key the sign-in or sign-out item and Upload are appended once;
		// extraMenuAdded blocks duplicates on repeat presses until a rebuild resets it. super
		// still runs so the key keeps its normal handling.
		if (keycode == KeyEvent.KEYCODE_MENU) {
			// menu clicked
			if (extraMenuAdded == 0) {
				if (SigninUser.isUserLogin()) {
					topMenu.add("Sign-Out").setShowAsAction(
							MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				} else {
					topMenu.add("Sign-In").setShowAsAction(
							MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}

				topMenu.add("Upload").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				extraMenuAdded = 1;
			}
		}

		return super.onKeyDown(keycode, event);
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				
				
				// The local user id is cleared before the server logout request is sent.
				SigninUser.setUserId(null);

				ActionBar bar = getSupportActionBar();
				topMenu.clear();
				// Redraws the menu for the current tab so it reflects the signed-out state.
				int position = bar.getSelectedTab().getPosition();
				if (position == 0) {
					topMenu.clear();
					setMenuBarForType(0);
				} else if (position == 1) {
					topMenu.clear();
					setMenuBarForType(1);
				} else if (position == 2) {
					topMenu.clear();
					setMenuBarForLogin();
				}

				extraMenuAdded = 0;
				
				
				// The same API-level split as the auth check in onCreate; the task's reply goes to
				// the logout listener.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

					// HTTP Task to log the user out
					JSONClient client = new JSONClient(getApplicationContext(), logout);
					
					client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"https://videoportal.example/api/auth.php?api_key=YOUR_API_KEY&mode=logout");

				} else {// Native API Handler
					
					new Thread(new Runnable() {
						@Override
							public void run() {
								try {
								Log.i("Api-Level", "10");
								new GetData().getResponse("https://videoportal.example/api/auth.php?api_key=YOUR_API_KEY&mode=logout");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"Logout Successfully",
												Toast.LENGTH_SHORT).show();
										
									}
								});
								
								} catch (Exception e) {
									System.out.println("Exception checkAuth: " + e.getMessage());
								}
							}

						}).start();
				}
				
				break;

			// No just closes the dialog; nothing else changes.
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}

		}

		
	};
	
	/**
	 * JSONListener class for asynchronous Background Task
	 */
	GetJSONListener logout= new GetJSONListener() {
		
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			// The reply body is ignored; finishing the request is enough to report success.
			Toast.makeText(getApplicationContext(), "Logout Successfully", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * JSONListener class for asynchronous Background Task
	 */
	
	GetJSONListener checkAuth= new GetJSONListener() {
		
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				// A reply that does not parse is printed and the shared User is left as it was.
				JSONObject jObject = new JSONObject(jsonFromNet);
				if (SigninUser.isUserLogin()) {

					String name = jObject.optString("username");
					String id = jObject.optString("userid");
					SigninUser.setUserId(id);
					SigninUser.setDisplayName(name);
				}
				Log.i("checkAuth", jsonFromNet);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	};
	
	@Override
	public void connectionCheckInProgress() {

	}

	@Override
	public void connectionEstablished() {

	}

	@Override
	public void connectionLost() {
		// your code to handle a loss of connection

		Toast.makeText(this, "No network Coverage.", Toast.LENGTH_LONG).show();
		// With isLight false the dialog uses the alerts_inverse icon; Yes and Cancel go to
		// dialogNetworkListener.
		boolean isLight = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No Network Coverage.");
		builder.setIcon(isLight?R.drawable.alerts:R.drawable.alerts_inverse);
		String msg = "Do You want to connect?";
		builder.setMessage(msg)
				.setPositiveButton("Yes", dialogNetworkListener)
				.setNegativeButton("Cancel", dialogNetworkListener).show();

	}

	DialogInterface.OnClickListener dialogNetworkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:

				// Yes opens the system Wi-Fi settings screen; both buttons close the dialog.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}

		}

	};

	@Override
	public void onResume() {
		super.onResume();

		ActionBar bar = getSupportActionBar();
		int position = bar.getSelectedTab().getPosition();
		// Rebuilds the menu for the current tab only when the user came back signed in; with
		// clicked still "" nothing changes. "logIn" is left set when the user moves on from the
		// Account tab, so it counts only while that tab is shown.
		if (clicked.equals("logIn") && SigninUser.isUserLogin() == true && position == 2) {
			topMenu.clear();
			setMenuBarForLogin();
			extraMenuAdded = 0;
		} else if (clicked.equals("Sign-In") && SigninUser.isUserLogin() == true) {
			if (position == 0) {
				topMenu.clear();
				setMenuBarForType(0);
			} else if (position == 1) {
				topMenu.clear();
				setMenuBarForType(1);
			} else if (position == 2) {
				topMenu.clear();
				setMenuBarForLogin();
			}

			extraMenuAdded = 0;

		} else if (clicked.equals("Upload") && SigninUser.isUserLogin() == true) {
			if (position == 0) {
				topMenu.clear();
				setMenuBarForType(0);
			} else if (position == 1) {
				topMenu.clear();
				setMenuBarForType(1);
			} else if (position == 2) {
				topMenu.clear();
				setMenuBarForLogin();
			}

			extraMenuAdded = 0;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A loader is created here only so its image cache can be cleared when the activity is
		// destroyed.
		ImageLoader im = new ImageLoader(this);
		im.clearCache();
		// Unbinds the network monitor from this activity, so it no longer holds or calls it.
		NetworkConnectivity.sharedNetworkConnectivity().configure(null);
		
	}
	
	
}
