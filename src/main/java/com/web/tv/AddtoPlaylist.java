/*
 * Shows the logged-in user's playlists page by page, adds the video passed in the "VideoId" extra
 * to whichever playlist is tapped, and lets the user create a new playlist from the action bar.
 * Each network call takes one of two paths. Above Gingerbread MR1, a JSONClient runs on the serial
 * AsyncTask executor and reports to a GetJSONListener field. Otherwise, a plain Thread calls
 * GetData and returns to the UI through runOnUiThread. Loaded playlists accumulate in plist, which
 * the list adapter shares, while isloading and pageNumber keep the scroll listener from starting
 * overlapping or repeated page fetches.
 */
package com.web.tv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.adapter.LazyAdapterPlaylist;
import com.web.tv.classes.Playlist;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddtoPlaylist extends SherlockActivity {
	/**
	 * Picks between the normal and inverse drawables for the menu icon and the create dialog's
	 * icon.
	 */
	boolean isLight = false;
	/**
	 * Bound only by LoadPlaylist when plist is empty, so it stays null until an empty result has
	 * been shown.
	 */
	TextView t;
	/**
	 * Bound only by LoadPlaylist once plist has entries, which is why callers null-check it before
	 * touching its adapter.
	 */
	ListView list;
	ActionMode mMode;
	String vidId;
	String playlistsUrl;
	/**
	 * Server message shared between background threads and the UI runnables that toast it.
	 */
	String msg;
	User loginUser = User.getInstance();
	EditText input;
	/**
	 * Holds the URL-encoded form of the typed name, ready to append to the query string.
	 */
	String playlistname;
	ProgressDialog dialog = null;
	/**
	 * True from the start of getPlaylist until its response or failure is handled; the scroll
	 * listener will not request another page while it is set.
	 */
	boolean isloading = false;
	/**
	 * Page most recently requested, kept as a string because it is appended to the URL; starts at
	 * "1".
	 */
	String pageNumber;
	/**
	 * Every loaded page is appended here, and the same list object backs LazyAdapterPlaylist, so
	 * notifyDataSetChanged is enough to show changes.
	 */
	ArrayList<Playlist> plist = new ArrayList<Playlist>();
	/**
	 * Page size the scroll listener assumes when deciding whether another page can exist.
	 */
	int listSize = 20;

	/**
	 * The positive button validates and submits the new playlist name, and the negative button
	 * just dismisses the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (input.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(),
							"Playlist Name is needed", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						// Encoding keeps spaces and '&' from breaking the query string; for
						// example, "My list" becomes "My+list".
						playlistname = URLEncoder.encode(input.getText()
								.toString(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A playlist is about to exist, so the "No Playlist" label is hidden ahead of
					// the reload.
					if(plist.isEmpty()){
						t.setVisibility(View.GONE);
					}
					// Older devices without executeOnExecutor use a plain thread
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						JSONClient client = new JSONClient(
								getApplicationContext(),
								creatplaylistlisten);
						client.executeOnExecutor(
								AsyncTask.SERIAL_EXECUTOR,
								new String[] { "http://api.example/api/put.php?api_key=YOUR_API_KEY&mode=addPlaylist&type=v&name="
												+ playlistname });
					} else {
						new Thread(new Runnable() {
							public void run() {
								try {
									Log.i("Api-Level", "10");
									GetData data = new GetData();
									String JsonString = data
											.getResponse("http://api.example/api/put.php?api_key=YOUR_API_KEY&mode=addPlaylist&type=v&name="
													+ playlistname);
									Log.i("jsin", JsonString);
									final JSONObject obj = new JSONObject(JsonString);
									// An "err" array takes priority; otherwise a "success" reply
									// carries its text in the first element of "msg".
									if (!obj.isNull("err")) {
										JSONArray msgarray = obj
												.getJSONArray("err");
										msg = msgarray.getString(0);
									} else if (!obj.isNull("success")) {
										JSONArray msgarray = obj
												.getJSONArray("msg");
										msg = msgarray.getString(0);
									}
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													CB_Functions
															.DecodeString(msg),
													Toast.LENGTH_SHORT).show();
											if (!obj.isNull("success")) {
												// Clearing plist before reloading page 1 keeps the
												// refreshed first page from being appended after the
												// old entries.
												plist.clear();
												if (list != null)
													((LazyAdapterPlaylist) list.getAdapter()).notifyDataSetChanged();
												getPlaylist("1");
											}
										}
									});
								} catch (Exception e) {
									System.out
											.println("creatplaylistlisten Exception: "
													+ e.getMessage());
								}
							}
						}).start();
					}
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title doubles as the item's key: onOptionsItemSelected matches on "Creat", so both
		// strings must stay the same.
		menu.add("Creat")
				.setIcon(isLight ? R.drawable.newlist_inverse
						: R.drawable.newlist).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title because the item was added without an id.
		if (item.getTitle().equals("Creat")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Creat Playlist");
			builder.setIcon(isLight ? R.drawable.logout
					: R.drawable.logout_inverse);
			input = new EditText(this);
			input.setSingleLine();
			input.setText("");
			builder.setView(input);
			builder.setPositiveButton("Creat", dialogClickListener)
					.setNegativeButton("Cancel", dialogClickListener).show();
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Same handling as the thread branch above, but it already runs on the UI thread, so it
	 * updates the list directly.
	 */
	GetJSONListener creatplaylistlisten = new GetJSONListener() {
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				JSONObject obj = new JSONObject(jsonFromNet);
				if (!obj.isNull("err")) {
					JSONArray msgarray = obj.getJSONArray("err");
					msg = msgarray.getString(0);
				} else if (!obj.isNull("success")) {
					JSONArray msgarray = obj.getJSONArray("msg");
					msg=msgarray.getString( 0 );
					plist.clear();
					if (list != null)
						((LazyAdapterPlaylist) list.getAdapter()).notifyDataSetChanged();
					getPlaylist("1");
				}
				Toast.makeText(getApplicationContext(),
						CB_Functions.DecodeString(msg), Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				System.out
						.println("CreatePlatlist Exception :" + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the inflated layout picks it up.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.add_playlist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pageNumber = "1";
		vidId = getIntent().getStringExtra("VideoId");
		getPlaylist(pageNumber);
	}

	/**
	 * Builds the URL for the given page, shows a blocking progress dialog, and fetches that page;
	 * results are appended to plist and shown by LoadPlaylist. The user id must be numeric, or
	 * parseInt throws before the dialog appears.
	 */
	public void getPlaylist(String page) {
		playlistsUrl = "http://api.example/api/get.php?api_key=YOUR_API_KEY&mode=getPlaylists&userid="
				+ Integer.parseInt(loginUser.getUserId()) + "&page=" + page;
		dialog = ProgressDialog.show(AddtoPlaylist.this, "",
				"Loading.. Please Wait..", true);
		isloading = true;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			JSONClient client = new JSONClient(getApplicationContext(),
					playlistListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
					new String[] { playlistsUrl });
		} else
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.i("Api-Level", "10");
						GetData data = new GetData();
						String JsonString = data.getResponse(playlistsUrl);
						// Results are collected in a local list and added to plist only on the UI
						// thread, so the adapter's backing list is never modified from this
						// thread.
						final ArrayList<Playlist> page = new ArrayList<Playlist>();
						// A JSON object in the reply means an error, and an array means a page of
						// playlists.
						Object json = new JSONTokener(JsonString).nextValue();
						if (json instanceof JSONObject) {
							JSONObject obj = (JSONObject) json;
							String err = obj.optString("err");
							Log.i("Error", err);
						} else if (json instanceof JSONArray) {
							JSONArray jArray = new JSONArray(JsonString);
							for (int i = 0; i < jArray.length(); i++) {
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
						System.out.println("Exception checkAuth: "
								+ e.getMessage());
						// The dialog is dismissed and the flag cleared even on failure, so
						// scrolling can still trigger a later fetch.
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

	GetJSONListener playlistListen = new GetJSONListener() {
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				Object json = new JSONTokener(jsonFromNet).nextValue();
				if (json instanceof JSONObject) {
					JSONObject obj = (JSONObject) json;
					String err = obj.optString("err");
					Log.i("Error", err);
				} else if (json instanceof JSONArray) {
					JSONArray jArray = new JSONArray(jsonFromNet);
					for (int i = 0; i < jArray.length(); i++) {
						Playlist pl = new Playlist();
						JSONObject jObject = jArray.getJSONObject(i);
						pl = pl.initWithJsonObject(jObject);
						plist.add(pl);
					}
				}
				// Runs even after an error reply, so an empty plist ends up showing the "No
				// Playlist" label.
				LoadPlaylist();
				dialog.dismiss();
				isloading = false;
			} catch (Exception ex) {
				dialog.dismiss();
				isloading = false;
			}

		}
	};

	/**
	 * Shows either the empty-state label or the list, creating the adapter on first use. It
	 * reattaches the item-click and scroll listeners on every call.
	 */
	public void LoadPlaylist() {
		if(plist.isEmpty()){
			t = (TextView) findViewById(R.id.Errorplaylist);
			t.setVisibility(View.VISIBLE);
			t.setText("No Playlist");
		}else{
			list = (ListView) findViewById(R.id.AddtoPlaylist);
			// The adapter is created once; later calls only notify it, since it already holds
			// plist.
			if (list.getAdapter() == null) {
				LazyAdapterPlaylist adapter = new LazyAdapterPlaylist(this, plist);
				list.setAdapter(adapter);
			} else {
				LazyAdapterPlaylist adapter = (LazyAdapterPlaylist) list.getAdapter();
				adapter.notifyDataSetChanged();
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The row position indexes plist directly, relying on the adapter showing
					// plist in order.
					String playlistid = plist.get(position).getId();
					final String addItemUrl = "http://api.example/api/put.php?api_key=YOUR_API_KEY&mode=add_playlist_item&playlist_id="
							+ playlistid + "&object_id=" + vidId;
					// Sends the add request; a successful reply toasts the server message and
					// closes the activity.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						JSONClient client = new JSONClient(
								getApplicationContext(),
								addtoplaylistListen);
						client.executeOnExecutor(
								AsyncTask.SERIAL_EXECUTOR,
								new String[] { addItemUrl });
					} else {
						new Thread(new Runnable() {
							public void run() {
								try {
									Log.i("Api-Level", "10");
									GetData data = new GetData();
									String JsonString = data
											.getResponse(addItemUrl);
									JSONObject obj = new JSONObject(JsonString);
									JSONArray msgarray = obj
											.getJSONArray("msg");
									msg = msgarray.getString(0);
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_LONG)
													.show();
											finish();
										}
									});
								} catch (Exception e) {
									System.out
											.println("addtoplaylistListen Exception: "
													+ e.getMessage());
								}
							}
						}).start();
					}
				}
			});

			// Load the next page once the end of the list is reached
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Index just past the last visible row; reaching totalItemCount means the
					// bottom is on screen.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					if ((lastInScreen >= totalItemCount) && !(isloading)) {
						// For example, 20 loaded items give p=1, so page 2 is requested. If page 2
						// returns 15, then 35 items still give p=1, and because pageNumber is
						// already "2" nothing more is fetched.
						int p = plist.size() / listSize;
						if (Integer.parseInt(pageNumber) != (p + 1)) {
							pageNumber = String.valueOf(p + 1);
							getPlaylist(pageNumber);
						}
					}
				}
			});
		}
	}

	/**
	 * Toasts the server's first "msg" entry and closes the activity; a reply without "msg" throws,
	 * is only logged, and leaves the activity open.
	 */
	GetJSONListener addtoplaylistListen = new GetJSONListener() {
		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				JSONObject obj = new JSONObject(jsonFromNet);
				JSONArray msgarray = obj.getJSONArray("msg");
				String msg = msgarray.getString(0);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
						.show();
				finish();
			} catch (Exception e) {
				System.out
						.println("AddtoPlaylist Exception :" + e.getMessage());
			}
		}
	};
}
