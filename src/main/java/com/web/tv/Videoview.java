/*
 * Plays one video passed in the launching intent and surrounds it with tabs, sharing, rating,
 * favorites, playlist, comment and flag actions. onCreate wires views and listeners, then calls
 * VideoLoad, which uses the platform VideoView above API 10 and the Vitamio view otherwise.
 * videoHD and videoResolution reload through that same method. Network actions run through
 * JSONClient on AsyncTask's serial executor on newer APIs, or on plain threads at API 10 and
 * below, and listeners turn the JSON replies into toasts or the flag dialog. Orientation changes
 * swap the video layout between a portrait box and a full-screen landscape box tracked by
 * buttonFullscreen, while onPause and onResume save and restore the playback position.
 */
package com.web.tv;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.adapter.VideoPagerAdapter;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Videoview extends SherlockFragmentActivity {

	/**
	 * Vitamio player, used only when the API level is 10 or lower; the platform view below is used
	 * on every newer level, and VideoLoad hides the one not in use.
	 */
	VideoView VidView;
	android.widget.VideoView VidView_newApi;
	/**
	 * Each player has its own controller type; the Vitamio controller goes with VidView and the
	 * platform controller with VidView_newApi.
	 */
	MediaController mediaController;
	android.widget.MediaController mediaController_newApi;
	/**
	 * Loading spinner, shown whenever a new stream is requested and hidden by the prepared
	 * listener or by the error path in VideoLoad.
	 */
	ProgressBar bar = null;
	Video vid = null;
	/**
	 * Stays 0 until onKeyDown has added the legacy HD or Resolutions menu item, so that item is
	 * added only once.
	 */
	int menuAdded = 0;
	/**
	 * Shared signed-in user; the action-mode menu opens only when this reports a login.
	 */
	User SigninUser = User.getInstance();
	ActionMode mMode;
	TextView aboutText;
	TextView relatedText;
	TextView commentText;
	Button resolution;
	ImageButton fullscreen;
	int deviceheight;
	int deviceWidth;
	RelativeLayout.LayoutParams params;
	LinearLayout tab;
	LinearLayout tabindicator;
	LinearLayout tabhint;
	/**
	 * Playback position in milliseconds, written in onPause and used to seek in onResume; it is 0
	 * until the first pause.
	 */
	int position;
	/**
	 * Single dialog reused for every flag request; its content view is set to the flag layout each
	 * time before the option list is filled.
	 */
	Dialog dio;
	/**
	 * Message from the last rating or favorite reply; on API 10 and below it is written on a
	 * worker thread and read on the UI thread.
	 */
	String err = null;
	/**
	 * Flag reason labels in server order; the tapped index is sent back as the flag type, so order
	 * must match the server's.
	 */
	ArrayList<String> Flaglist = new ArrayList<String>();
	ViewPager mPager;
	/**
	 * True while the high-quality stream is playing; videoHD flips it on each call.
	 */
	Boolean HDplay = false;
	/**
	 * 1 while the player is in landscape full screen and 0 in portrait; the visibility runnable in
	 * VideoLoad leaves the fullscreen button alone while it is 1.
	 */
	int buttonFullscreen;
	/**
	 * Menu captured in onCreateOptionsMenu so onKeyDown can add items later on old devices.
	 */
	Menu nativemenu;
	AlertDialog alert;
	/**
	 * Index preselected in the resolution dialog; it starts at 0 and is updated on each choice, so
	 * the dialog reopens on the last pick.
	 */
	int checkeditem;
	/**
	 * Created with the activity on the main thread, so runnables posted here touch views safely;
	 * onDestroy and VideoLoad clear it.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Because of short-circuit evaluation, the Vitamio library check runs only below
		// Honeycomb; when it returns false there, none of the setup below runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				|| LibsChecker.checkVitamioLibs(Videoview.this)) {

			// Keeps the display awake while this activity's window is visible so playback is not
			// interrupted by screen timeout.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			setTheme( R.style.Theme_Sherlock_Light_DarkActionBar );
			
			setContentView(R.layout.video_listview);
			

			mediaController = new MediaController(this);
			mediaController_newApi = new android.widget.MediaController(this);
			resolution = (Button) findViewById(R.id.resolution);
			fullscreen = (ImageButton) findViewById(R.id.fullScreen);
			// Screen size is measured once here, in whatever orientation the activity starts;
			// onConfigurationChanged reuses these numbers, swapping them for landscape.
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			deviceheight = displaymetrics.heightPixels;
			deviceWidth = displaymetrics.widthPixels;
			dio = new Dialog(Videoview.this);
			

			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);

			tab = (LinearLayout) findViewById(R.id.tab);
			tabindicator = (LinearLayout) findViewById(R.id.tabIndecator);
			tabhint = (LinearLayout) findViewById(R.id.tabhint);
			VidView_newApi = (android.widget.VideoView) findViewById(R.id.videoView2);
			VidView = (VideoView) findViewById(R.id.videoView1);
			
			bar = (ProgressBar) findViewById(R.id.prog);

			Intent i = getIntent();
			// The launching intent must carry a Video under the key "Video"; the title line below
			// dereferences it without a null check.
			vid = (Video) i.getSerializableExtra("Video");// here we fetch the
												// selected video from the
												// intent
			actionBar.setTitle(vid.getTitle()); // set video title as Action Bar
										// Title
			i.putExtra("Video", vid);

			// The button label tells which switch the resolution button will do: "HD" for a
			// version "1" video with an HD stream, and a resolution number for version "2" videos.
			// Any other case keeps the layout's label.
			if (vid.getVersion().equals("1") && vid.isHD()) {
				resolution.setText("HD");
				resolution.setTypeface(Videos.font, Typeface.BOLD);
				resolution.setGravity(Gravity.CENTER);
				resolution.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
			} else if (vid.getVersion().equals("2")) {
				resolution.setText("240");
			}

			// Portrait video box is full width and 40% of the height; on a 1080 by 1920 screen
			// that is 1080 by 768 pixels, centered in its parent.
			params = new RelativeLayout.LayoutParams(deviceWidth,
					(int) (deviceheight * 0.4));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			// Playback always starts with the mobile stream; HD and the resolution list only swap
			// it later.
			VideoLoad(vid.getMobileVideo());

			mPager = (ViewPager) findViewById(R.id.viewPagerVideo);

			FragmentManager fm = getSupportFragmentManager();
			VideoPagerAdapter viewpageradapter = new VideoPagerAdapter(fm);
			mPager.setAdapter(viewpageradapter);
			// Keeps up to three pages on each side of the current one alive, so swiping between
			// the tabs does not rebuild their fragments.
			mPager.setOffscreenPageLimit(3);

			mPager.setOnPageChangeListener(new OnPageChangeListener() {

				public void onPageScrollStateChanged(int arg0) {

				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				// Keeps the three tab indicators in step with swipes: exactly one of first_tab,
				// second_tab or third_tab is visible for positions 0, 1 and 2.
				public void onPageSelected(int position) {

					switch (position) {
					case 0:
						findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
						mPager.setCurrentItem(0);
						break;

					case 1:
						findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
						mPager.setCurrentItem(1);
						break;

					case 2:
						findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
						mPager.setCurrentItem(2);
						break;

					}
				}

			});

			aboutText = (TextView) findViewById(R.id.about);
			relatedText = (TextView) findViewById(R.id.related);
			commentText = (TextView) findViewById(R.id.comment);

			// Tapping a tab label shows its indicator in the selected color and moves the pager,
			// matching what onPageSelected does for swipes.
			aboutText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.first_tab).setBackgroundColor(
							Color.parseColor("#2FB4E3"));
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					mPager.setCurrentItem(0);
				}
			});
			// Shows a pressed color on ACTION_DOWN and resets on ACTION_UP; returning false lets
			// the view's own handling continue, so the click listener above still fires and
			// repaints the indicator.
			aboutText.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						aboutText.setBackgroundColor(Color.parseColor("#78C0DB"));
						findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.first_tab).setBackgroundColor(
								Color.parseColor("#78C0DB"));
						break;
					case MotionEvent.ACTION_UP:
						aboutText.setBackgroundColor(Color.parseColor("#CBCBCB"));
						findViewById(R.id.first_tab).setBackgroundColor(
								Color.parseColor("#CBCBCB"));
						break;
					}
					return false;
				}
			});

			relatedText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setBackgroundColor(
							Color.parseColor("#2FB4E3"));
					findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);
					mPager.setCurrentItem(1);
				}
			});
			relatedText.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						relatedText.setBackgroundColor(Color.parseColor("#78C0DB"));
						findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.second_tab).setBackgroundColor(
								Color.parseColor("#78C0DB"));
						break;
					case MotionEvent.ACTION_UP:
						relatedText.setBackgroundColor(Color.parseColor("#CBCBCB"));
						findViewById(R.id.second_tab).setBackgroundColor(
								Color.parseColor("#CBCBCB"));
						break;
					}
					return false;
				}
			});

			commentText.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.third_tab).setBackgroundColor(
							Color.parseColor("#2FB4E3"));
					mPager.setCurrentItem(2);
				}
			});
			commentText.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						commentText.setBackgroundColor(Color.parseColor("#78C0DB"));
						findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.third_tab).setBackgroundColor(
								Color.parseColor("#78C0DB"));
						break;
					case MotionEvent.ACTION_UP:
						commentText.setBackgroundColor(Color.parseColor("#CBCBCB"));
						findViewById(R.id.third_tab).setBackgroundColor(
								Color.parseColor("#CBCBCB"));
						break;
					}
					return false;
				}
			});

			// Uses the same test as the label in onCreate, so a button showing "HD" toggles
			// quality and one showing a number opens the resolution list.
			resolution.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (vid.getVersion().equals("1") && vid.isHD()) {
						videoHD();
					} else if (vid.getVersion().equals("2")) {
						videoResolution();
					}
				}
			});

			fullscreen.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// In portrait (rotation 0 or 180) the button forces landscape, which leads
					// onConfigurationChanged into full-screen layout; in landscape (90 or 270) it
					// forces portrait.
					if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0||getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180 ){
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
						buttonFullscreen = 1;
					}else if(getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 ||getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270){
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
						Handler h = new Handler();
						// After 2000 ms the lock is released back to the sensor, so the user can
						// rotate freely again while the forced portrait stays in effect long
						// enough to apply.
						h.postDelayed( new Runnable()
						{
							public void run()
							{
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
								buttonFullscreen = 0;
							}

						}, 2000 );

					}
				}
			});
		}
	}

	// method to play video
	@SuppressLint("NewApi")
	public void VideoLoad(String url) {

		try {

			// Same threshold as onCreate: above API 10 the platform VideoView plays the stream,
			// otherwise the Vitamio view does.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				VidView_newApi.setVisibility(View.VISIBLE);
				VidView.setVisibility(View.GONE);
				// Applies the current params, so a reload keeps the portrait or landscape size
				// chosen by onConfigurationChanged.
				VidView_newApi.setLayoutParams(params);
				mediaController.setAnchorView(VidView_newApi);
				Uri video = Uri.parse(url);
				VidView_newApi.setMediaController(mediaController_newApi);
				VidView_newApi.setVideoURI(video);
				// Playback starts only once the stream is prepared, and the spinner is hidden at
				// that moment.
				VidView_newApi.setOnPreparedListener(new OnPreparedListener() {
					public void onPrepared(MediaPlayer mediaPlayer) {
						bar.setVisibility(View.GONE);
						VidView_newApi.start();
					}
				});

				// Clears every pending runnable on mHandler, so repeated reloads from HD or
				// resolution switches leave at most one visibility runnable running.
				mHandler.removeCallbacksAndMessages(null); // drops the last call's runnable
				// Mirrors the platform controller's window visibility onto the resolution button,
				// and onto the fullscreen button unless in landscape full screen, so they appear
				// and hide with the controls.
				final Runnable runnable = new Runnable() {
					public void run() {
						resolution.setVisibility(mediaController_newApi
								.getWindowVisibility());
						if(buttonFullscreen!=1){
						fullscreen.setVisibility(mediaController_newApi
								.getWindowVisibility());
						}
						// Reposts itself with no delay, so it runs again on each pass of the main
						// loop until mHandler is cleared.
						mHandler.postDelayed(this, 0); // time interval to
														// execute runnable
					}
				};
				// The runnable is posted only when a quality switch exists (an HD stream or a
				// version "2" video); otherwise the buttons keep their layout visibility.
				if (vid.isHD() || vid.getVersion().equals("2"))
					mHandler.post(runnable);
			} else {
				VidView.setLayoutParams(params);
				Uri video = Uri.parse(url);
				VidView.setVideoURI(video);
				VidView.setMediaController(mediaController);
				VidView.requestFocus();

				VidView.setOnPreparedListener(new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
					public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
						bar.setVisibility(View.GONE);
						VidView.start();
					}
				});
				// On the Vitamio path the resolution button is disabled, so quality switching is
				// reached through the menu items from onKeyDown instead.
				resolution.setClickable(false);
			}
		} catch (Exception e) {
			// Any failure while setting up playback is printed and the spinner hidden, leaving the
			// player without a stream rather than crashing.
			System.out.println("Video Play Error :" + e.getMessage());
			bar.setVisibility(View.GONE);
		}
	}

	// create Menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so onKeyDown can add the HD or Resolutions item to this same menu later.
		nativemenu = menu;

		// Always false here, so every icon chosen below is the non-inverse drawable.
		boolean isLight = false;

		{
			// The "customMenu" title is what onOptionsItemSelected matches on to open the action
			// mode or the login screen.
			menu.add("customMenu")
					.setIcon(
							isLight ? R.drawable.add_inverse
									: R.drawable.add)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		getSupportMenuInflater().inflate(R.menu.clip__bucket, menu);

		MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem
				.getActionProvider();
		// The share intent is built once when the menu is created, from the video's link.
		actionProvider.setShareIntent(createShareIntent());

		return true;
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, vid.getVideoLink());
		return shareIntent;
	}

	// when item of menu is selected
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are matched by title text, so the strings here must stay identical to those used
		// in onCreateOptionsMenu and onKeyDown.
		if (item.getTitle().equals("customMenu")) {
			if (SigninUser.isUserLogin()) {
				mMode = startActionMode(new VideoActionMode());
			} else {
				Intent i = new Intent(getApplicationContext(), Login.class);
				startActivity(i);
			}
		} else if (item.getTitle().equals("HD")) {
			videoHD();
		} else if (item.getTitle().equals("Resolutions")) {
			videoResolution();
		}

		// Runs after the title checks; the home button closes this activity. Every item reports as
		// handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	public void videoHD() {

		// The spinner shows until the new stream's prepared listener hides it.
		bar.setVisibility(View.VISIBLE);

		// Toggles between the two streams; e.g. the first call loads the HQ stream and colors the
		// label, the next returns to the mobile stream in white.
		if (!HDplay) {
			VideoLoad(vid.getHqVideo());
			resolution.setTextColor(Color.parseColor("#2FB4E3"));
			HDplay = true;
		} else {
			VideoLoad(vid.getMobileVideo());
			resolution.setTextColor(Color.WHITE);
			HDplay = false;
		}
	}

	public void videoResolution() {
		CharSequence[] items;
		items = new CharSequence[] {};
		// Each later hit replaces the list, so its length follows the highest key present: with
		// resolution480 set but no 720 key, the choices are 240p, 360p and 480p.
		if (vid.getResolutionMap().get("resolution240") != null) {
			items = new CharSequence[] { "240p" };
		}
		if (vid.getResolutionMap().get("resolution360") != null) {
			items = new CharSequence[] { "240p", "360p" };
		}
		if (vid.getResolutionMap().get("resolution480") != null) {
			items = new CharSequence[] { "240p", "360p", "480p" };
		}
		if (vid.getResolutionMap().get("resolution720") != null) {
			items = new CharSequence[] { "240p", "360p", "480p", "720p" };
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Available Resolutions");

		// checkeditem marks the previous choice; with an empty list the dialog shows only its
		// title.
		builder.setSingleChoiceItems(items, checkeditem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						bar.setVisibility(View.VISIBLE);
						
						// The tapped index maps to a fixed key: 0 to resolution240, 1 to 360, 2 to
						// 480, 3 to 720; the label shows the chosen number.
						if (item == 0) {
							bar.setVisibility(View.VISIBLE);
							checkeditem = 0;
							resolution.setText("240");
							VideoLoad(vid.getResolutionMap().get(
									"resolution240"));
						}

						else if (item == 1) {
							bar.setVisibility(View.VISIBLE);
							checkeditem = 1;
							resolution.setText("360");
							VideoLoad(vid.getResolutionMap().get(
									"resolution360"));

						}

						else if (item == 2) {
							bar.setVisibility(View.VISIBLE);
							checkeditem = 2;
							resolution.setText("480");
							VideoLoad(vid.getResolutionMap().get(
									"resolution480"));
						}

						else if (item == 3) {
							bar.setVisibility(View.VISIBLE);
							checkeditem = 3;
							resolution.setText("720");
							VideoLoad(vid.getResolutionMap().get(
									"resolution720"));
						}

						// Closes the dialog right after the choice, using the alert saved below.
						alert.dismiss();

					}
				});
		// Stored in a field so the click listener above, created earlier, can dismiss the same
		// dialog.
		alert = builder.create();

		alert.show();
	}

	/*
	 * This action mode is used to Like, Dislike, Add to Favorites, Add to
	 * Playlist, Comment on and Flag the Video
	 */
	private final class VideoActionMode implements ActionMode.Callback {

		/**
		 * Adds the six actions, with rating and favorites always shown and the rest only when
		 * there is room; their titles are what onActionItemClicked compares.
		 */
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			boolean isLight = false;
			menu.add("Like")
					.setIcon(
							isLight ? R.drawable.good_rating_inverse
									: R.drawable.good_rating).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Dislike")
					.setIcon(
							isLight ? R.drawable.bad_rating_inverse
									: R.drawable.bad_rating).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Add to Favorites")
					.setIcon(
							isLight ? R.drawable.favorite_inverse
									: R.drawable.favorite).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add("Add to Playlist")
					.setIcon(
							isLight ? R.drawable.addtoplaylist_inverse
									: R.drawable.addtoplaylist).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("Add Comment")
					.setIcon(
							isLight ? R.drawable.addtocomment_inverse
									: R.drawable.addtocomment).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("Flag")
					.setIcon(
							isLight ? R.drawable.flag_inverse
									: R.drawable.flag).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_IF_ROOM);

			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu built in onCreateActionMode never changes.
			return false; // Return false if nothing is done
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Like and Dislike send the same rating request with rating 10 or 0 for this video's
			// id; replies go to multiListen, or are handled by multilistenApi10 on old devices.
			if (item.getTitle().equals("Like")) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// If Android Api level is
													// greater than 10
					// then use AsyncTask
					JSONClient client = new JSONClient(
							getApplicationContext(), multiListen);
					// The serial executor runs these requests one after another rather than in
					// parallel.
					client.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR,
							new String[] { "http://api.example/"
									+ "api/put.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
									+ "rating" + "&type=" + "v" + "&rating="
									+ "10" + "&id=" + vid.getId() });
				} else {// else start new thread

					multilistenApi10("http://api.example/" + "api/put.php?api_key="
							+ "API_KEY_PLACEHOLDER" + "&mode=" + "rating" + "&type=" + "v"
							+ "&rating=" + "10" + "&id=" + vid.getId());
				}
			} else if (item.getTitle().equals("Dislike")) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// If Android Api level is
													// greater than 10
					// then use AsyncTask
					JSONClient client = new JSONClient(
							getApplicationContext(), multiListen);
					client.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR,
							new String[] { "http://api.example/"
									+ "api/put.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
									+ "rating" + "&type=" + "v" + "&rating="
									+ "0" + "&id=" + vid.getId() });

				} else {// else start new thread
					multilistenApi10("http://api.example/" + "api/put.php?api_key="
							+ "API_KEY_PLACEHOLDER" + "&mode=" + "rating" + "&type=" + "v"
							+ "&rating=" + "0" + "&id=" + vid.getId());
				}
			} else if (item.getTitle().equals("Add to Favorites")) {
				// Adds the video to the user's favorites; the reply message is shown as a toast
				// just like a rating.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// If Android Api level is
													// greater than 10
					// then use AsyncTask
					JSONClient client = new JSONClient(
							getApplicationContext(), multiListen);
					client.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR,
							new String[] { "http://api.example/"
									+ "api/put.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
									+ "add_favorite" + "&type=" + "v"
									+ "&videoid=" + vid.getId() });

				} else {// else start new thread
					multilistenApi10("http://api.example/" + "api/put.php?api_key="
							+ "API_KEY_PLACEHOLDER" + "&mode=" + "add_favorite" + "&type=" + "v"
							+ "&videoid=" + vid.getId());
				}
			} else if (item.getTitle().equals("Add to Playlist")) {
				// Playlist and comment screens receive only the video id under "VideoId".
				Intent i = new Intent(getApplicationContext(),
							   AddtoPlaylist.class);
				i.putExtra("VideoId",vid.getId());
				startActivity(i);
			} else if (item.getTitle().equals("Add Comment")) {
				Intent i = new Intent(getApplicationContext(),
						   AddComment.class);
				i.putExtra("VideoId",vid.getId());
				startActivity(i);
			} else if (item.getTitle().equals("Flag")) {
	
				// The flag layout is set before the request so getflagResult can find its list
				// view when the options arrive.
				dio.setTitle("Report");	
				dio.setContentView(R.layout.flag);
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// If Android Api level is
					// greater than 10
					// then use AsyncTask
					JSONClient client = new JSONClient(
							getApplicationContext(), flaglisten);
					client.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR,
							new String[] { "http://api.example/"
									+ "api/get.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
									+ "videoFlagOptions"  });
				} else {// else start new thread
					
					// Below API 11 the options are fetched on a worker thread; the list and dialog
					// are filled on the UI thread through runOnUiThread.
					Thread thread = new Thread(
							new Runnable() {
								
								public void run() {
					
									try 
									{
										Log.i("Api-Level", "10");
										GetData data=new GetData();
										String JsonString=data.getResponse("http://api.example/"+ "api/get.php?api_key="+"API_KEY_PLACEHOLDER"+ "&mode="+ "videoFlagOptions");
										
										// Clears old reasons before adding the new ones, so
										// reopening the dialog does not duplicate entries.
										Flaglist.clear();
										JSONArray jArray=new JSONArray(JsonString);
										for(int index=0;index<jArray.length();index++)
											Flaglist.add(jArray.getString(index));
										
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												getflagResult();
												
												dio.show();
												
											}
										});
									}
									catch(Exception e){
										System.out.println("About Exception: "	+ e.getMessage());
									}
								}
							});
					thread.start();
				}
			}

			// The action mode closes after any item, including ones whose requests are still
			// running.
			mode.finish();
			return true;
		}

		public void onDestroyActionMode(ActionMode mode) {

		}

	};

	/**
	 * Handles rating and favorite replies: a non-empty "msg" wins over "err", and the chosen text
	 * is decoded and shown as a long toast.
	 */
	GetJSONListener multiListen = new GetJSONListener() {
		public void onRemoteCallComplete(String jsonFromNet) {

			try {
				JSONObject jObject = new JSONObject(jsonFromNet);
				err = null;

				// optString returns an empty string for a missing key, so a length test covers
				// both absent and empty fields.
				if (jObject.optString("msg").length() > 0) {
					err = CB_Functions.DecodeString(jObject.optString("msg"));
				}

				else if (jObject.optString("err").length() > 0) {
					err = CB_Functions.DecodeString(jObject.optString("err"));
				}
				if (err != null)
					Toast.makeText(getApplicationContext(),err, Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				System.out.println("multiListen Exception :" + e.getMessage());
			}
		}
	};

	// for Api level 10 and below

	public void multilistenApi10(final  String url) {
		// Runs the request on a new thread, since network access on the UI thread is not allowed;
		// only the toast goes back to the UI thread.
		Thread thread = new Thread(new Runnable() {

			public void run() {

				try {
					Log.i("Api-Level", "10");
					
					GetData data=new GetData();
					String JsonString=data.getResponse(url);
					
					JSONObject jObject = new JSONObject(JsonString);
					// Reset before parsing so a reply with neither field shows no toast.
					err = null;
					
					if (jObject.optString("msg").length() > 0) {
						err = CB_Functions.DecodeString(jObject.optString("msg"));
					}

					else if (jObject.optString("err").length() > 0) {
						err = CB_Functions.DecodeString(jObject.optString("err"));
					}


					runOnUiThread(new Runnable() {
						public void run() {
							if (err != null)
								Toast.makeText(getApplicationContext(),err, Toast.LENGTH_LONG).show();

						}
					});

				} catch (Exception e) {
					System.out.println("About Exception: " + e.getMessage());
				}
			}

		});

		thread.start();

	}

	/* This listener loads the Flag Options and shows them. */
	GetJSONListener flaglisten = new GetJSONListener() {

		// Fills Flaglist from a JSON array of strings, binds it to the dialog's list and shows the
		// dialog; a parse failure is only printed and no dialog appears.
		public void onRemoteCallComplete(String jsonFromNet) {

			try {

				Flaglist.clear();
				JSONArray jArray = new JSONArray(jsonFromNet);
				for (int i = 0; i < jArray.length(); i++) {
					Flaglist.add(jArray.getString(i));
				}
				getflagResult();
				dio.show();

			} catch (Exception e) {
				System.out.println("Flag Exception : " + e.getMessage());
			}

		}
	};

	GetJSONListener flagReportlisten = new GetJSONListener() {

		public void onRemoteCallComplete(String jsonFromNet) {

			try {
				JSONObject obj = new JSONObject(jsonFromNet);

				// A "yes" success shows msg as is; any other reply shows the decoded "err" text.
				if (obj.optString("success").equals("yes")) {
					String msg = obj.optString("msg");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				} else {
					String msg = CB_Functions.DecodeString(obj.optString("err"));
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				System.out.println("Listen Exception :" + e.getMessage());
			}
		}
	};

	public void getflagResult() {

		// Looks the list up inside the dialog, so the dialog's content view must already be the
		// flag layout.
		ListView flag = (ListView) dio.findViewById(R.id.flag);

		ArrayAdapter<String> allCategories = new ArrayAdapter<String>(
				Videoview.this, android.R.layout.simple_list_item_1, Flaglist);
		flag.setAdapter(allCategories);

		flag.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> myAdapter, View myView,
					final int pos, long mylng) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// If Android Api level is
													// greater than 10
					// then use AsyncTask

					JSONClient client = new JSONClient(
							getApplicationContext(), flagReportlisten);
					client.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR,
							new String[] { "http://api.example/"
									+ "api/put.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
									+ "flag_object" + "&type=" + "v" + "&id="
									+ vid.getId() + "&flag_type=" + pos + "" });
					// On this path the dialog closes at once and the reply arrives later in
					// flagReportlisten; the legacy path below closes it only after a reply.
					dio.dismiss();
				} else {// else start new thread

					Thread thread = new Thread(new Runnable() {

						public void run() {

							try {
								Log.i("Api-Level", "10");
								
								GetData data=new GetData();
								String JsonString=data.getResponse("http://api.example/"
										+ "api/put.php?api_key=" + "API_KEY_PLACEHOLDER" + "&mode="
										+ "flag_object" + "&type=" + "v" + "&id="
										+ vid.getId() + "&flag_type=" + pos + "");
								
								JSONObject obj = new JSONObject(JsonString);

								final String msg;
								if (obj.optString("success").equals("yes")) {
									msg = obj.optString("msg");
								} else {
									msg = CB_Functions.DecodeString(obj.optString("err"));
								}

								// toasts must be shown on the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
										dio.dismiss();

									}
								});

							} catch (Exception e) {
								System.out.println("About Exception: "
										+ e.getMessage());
							}
						}

					});

					thread.start();

				}

			}
		});

	}

	/**
	 * Called for rotations handled in place; the layout switches between full-screen landscape and
	 * the portrait box without reloading the stream.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (buttonFullscreen != 1) {
				fullscreen.setVisibility(View.INVISIBLE);
			}
			// Width and height from onCreate are swapped, so a 1080 by 1920 portrait measurement
			// gives a 1920 by 1080 box pinned to all four parent edges.
			params = new RelativeLayout.LayoutParams(deviceheight, deviceWidth);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				VidView_newApi.setLayoutParams(params);
			else
				VidView.setLayoutParams(params);

			// Hides the action bar, tabs and pager, then sets the full-screen window flag so only
			// the video remains.
			getSupportActionBar().hide();
			tab.setVisibility(View.INVISIBLE);
			tabindicator.setVisibility(View.INVISIBLE);
			tabhint.setVisibility(View.INVISIBLE);
			mPager.setVisibility(View.INVISIBLE);

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			// Marks full screen so the visibility runnable in VideoLoad stops showing the
			// fullscreen button.
			buttonFullscreen = 1;

		}

		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Back in portrait, the 40%-height box from onCreate is rebuilt and the tabs, pager
			// and action bar return.
			buttonFullscreen = 0;

			params = new RelativeLayout.LayoutParams(deviceWidth,
					(int) (deviceheight * 0.4));
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				VidView_newApi.setLayoutParams(params);
			else
				VidView.setLayoutParams(params);

			getSupportActionBar().show();

			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			tab.setVisibility(View.VISIBLE);
			tabindicator.setVisibility(View.VISIBLE);
			tabhint.setVisibility(View.VISIBLE);
			mPager.setVisibility(View.VISIBLE);

		}
	}

	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();

		try {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (VidView_newApi != null) {

					// Saves the current position before pausing so onResume can continue from the
					// same point.
					position = VidView_newApi.getCurrentPosition();
					VidView_newApi.pause();

				}

			} else {
				if (VidView != null) {

					position = (int) VidView.getCurrentPosition();
					VidView.pause();

				}
			}
		} catch (Exception e) {
			System.out.println("onPause:" + e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();

		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (VidView_newApi != null) {
					// Seeks to the saved position and restarts; on the first resume after creation
					// the position is 0.
					VidView_newApi.seekTo(position);
					VidView_newApi.start();

				}
			} else {
				if (VidView != null) {

					VidView.seekTo(position);
					VidView.start();

				}
			}
		} catch (Exception e) {
			System.out.println("on Resume:" + e.getMessage());
		}
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {


		// Only on API 10 and below, and only on the first menu key press, the HD or Resolutions
		// item is added to the stored menu, using the same test as in onCreate.
		if (keycode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && menuAdded == 0) {

			if (vid.getVersion().equals("1") && vid.isHD()) {
				nativemenu.add("HD").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else if (vid.getVersion().equals("2")) {
				nativemenu.add("Resolutions").setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			menuAdded = 1;
		}

		return super.onKeyDown(keycode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the repeating visibility runnable so it stops running once the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

}
