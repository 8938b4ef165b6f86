/*
 * Exercises the launcher activity as a whole: the tabs and the first page after start, paging,
 * pull-to-refresh, the category and order spinners, the connectivity receiver, thumbnail caching,
 * and calls that get no answer. The static helpers here (pull, tapFirstRow, slowNetwork,
 * failedRefreshEnds, signIn) send real touch sequences or hold back the background queue, and
 * ChannelsTest reuses them. Each test relies on AppTest to reset the server, the forced routes,
 * the signed-in user and the picture cache before it runs.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.selvotec.www.R;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.widget.RefreshableListView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import com.web.tv.jsonListener.JSONClient;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: start, the Videos tab, the network monitor and the pictures. */
public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTheTabsTheFirstVideosAndChecksTheSignedInUser() {
		// Signing in and then setting a stale display name lets the last wait show that start
		// checks the user again and replaces "stale" with the name the server returns.
		Login login = signIn("alice", "alice123");
		User.getInstance().setDisplayName("stale");
		TabFragment main = startMain();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Videos", bar.getTabAt(0).getText());
		assertEquals("Channels", bar.getTabAt(1).getText());
		assertEquals("Account", bar.getTabAt(2).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
		// The first page holds 20 rows; paging adds the rest.
		assertEquals(20, count(main, R.id.Videolist));
		assertTrue(row(main, R.id.Videolist, 0).startsWith("Marathon Finish Line\nBy Bob Stone\n2,500 views\n"));
		waitFor("checkAuth", () -> "alice".equals(User.getInstance().getDisplayName()));
	}

	@Test
	public void videosPageRefreshAndFollowCategoryAndOrder() {
		startMain();
		// started again in the same process: each category is listed once
		TabFragment main = startMain();
		RefreshableListView list = (RefreshableListView) main.findViewById(R.id.Videolist);
		// Row 19 is the last of the first page. Selecting it asks for page two, which brings the
		// total to 25.
		list.setSelection(19);
		waitFor("the second page", () -> count(main, R.id.Videolist) == 25);
		assertTrue(row(main, R.id.Videolist, 24).startsWith("City Council Meeting Recap"));

		// Back at the top with one pump, so the pull gesture starts from the list's first row.
		list.setSelection(0);
		pump();
		pull(list);
		assertTrue(list.isRefreshing());
		// a row tapped while the list reloads
		tapFirstRow(list);
		// The refresh goes back to a first page of 20 rows, and paging again reaches 25, so the
		// page number was reset too.
		waitFor("the refreshed first page", () -> !list.isRefreshing() && count(main, R.id.Videolist) == 20);
		list.setSelection(19);
		waitFor("the second page again", () -> count(main, R.id.Videolist) == 25);

		Spinner category = (Spinner) main.findViewById(R.id.allcategory);
		Spinner order = (Spinner) main.findViewById(R.id.recent);
		// Five entries: the spinner's first entry plus four categories.
		assertEquals(5, category.getAdapter().getCount());
		assertEquals("Music", category.getAdapter().getItem(3));
		category.setSelection(3, false);
		waitFor("the Music videos", () -> count(main, R.id.Videolist) == 6);
		assertTrue(row(main, R.id.Videolist, 0).startsWith("Rock Band Rehearsal"));
		order.setSelection(1, false);
		waitFor("the most viewed Music video first", () -> row(main, R.id.Videolist, 0).startsWith("Acoustic Guitar Session"));

		// The click must open Videoview with the row's Video as the serializable extra "Video",
		// here the one the new order put first.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Videoview.class.getName(), open.getComponent().getClassName());
		assertEquals("Acoustic Guitar Session", ((Video) open.getSerializableExtra("Video")).getTitle());
	}

	/** A tap on the first row shown, as a finger gives it (while refreshing the rows are drawn lower). */
	static void tapFirstRow(RefreshableListView list) {
		// The touch point is the list's horizontal middle and the first child's vertical middle.
		// While refreshing, 50 dp is added because the rows are drawn lower; at density 1.5 the
		// tap moves 75 pixels down.
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f
				+ (list.isRefreshing() ? 50 * list.getResources().getDisplayMetrics().density : 0);
		// DOWN and then UP 50 ms later at the same point make a short tap with no movement.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the steps while the app's requests wait in line, as on a slow network, then lets them go. */
	static void slowNetwork(Runnable steps) {
		// A task that blocks on the latch is queued first on AsyncTask's serial executor. Tasks
		// the app queues there afterwards cannot start until the latch opens, so the steps see the
		// state before any answer arrives.
		CountDownLatch go = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				go.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			steps.run();
		} finally {
			// This sits in finally so the executor is freed even when an assertion inside steps
			// fails; otherwise every later serial task would wait forever.
			go.countDown();
		}
	}

	/** Pulls the list with the network gone, on the current path and on the older platforms' one. */
	static void failedRefreshEnds(RefreshableListView list) {
		// networkDown points both clients at a port where nothing listens, so the pull's request
		// fails.
		networkDown();
		pull(list);
		waitFor("the failed refresh to end", () -> !list.isRefreshing());
		// onOldDevice sets SDK_INT to 10 only for the lambda and restores it afterwards, even if
		// the wait fails.
		onOldDevice(() -> {
			pull(list);
			waitFor("the failed refresh to end on the older path", () -> !list.isRefreshing());
		});
	}

	@Test
	public void aFailedPageOrRefreshEndsItsLoading() {
		TabFragment main = startMain();
		RefreshableListView list = (RefreshableListView) main.findViewById(R.id.Videolist);
		networkDown();
		list.setSelection(19);
		// The request for page "2" is awaited before isloading, because the flag is also false
		// before the request starts.
		waitFor("the second page asked for", () -> "2".equals(main.clipbucket.pageNumber));
		waitFor("the failed second page to end", () -> !main.clipbucket.isloading);
		// The failed page leaves no footer behind.
		assertEquals(0, list.getFooterViewsCount());
		list.setSelection(0);
		pump();
		failedRefreshEnds(list);
	}

	@Test
	public void aSecondStartListsEachCategoryOnce() {
		startMain();
		// started again: until the categories come, the spinner has only its first entry
		TabFragment[] started = new TabFragment[1];
		slowNetwork(() -> {
			started[0] = Robolectric.buildActivity(TabFragment.class).setup().get();
			// With the serial executor blocked, the category request has not run, so the spinner
			// holds only its first entry.
			assertEquals(1, count(started[0], R.id.allcategory));
		});
		// The one-element array lets the lambda hand the activity out, since a lambda cannot
		// assign a local variable.
		TabFragment main = started[0];
		waitFor("the first videos and the categories", () -> count(main, R.id.Videolist) > 0
				&& count(main, R.id.allcategory) > 1 && "all".equals(main.clipbucket.selectedCategory));
		assertEquals(5, count(main, R.id.allcategory));
	}

	@Test
	public void theMenuFollowsASignInStartedOnTheAccountTab() {
		TabFragment main = startMain();
		ActionBar bar = main.getSupportActionBar();
		bar.setSelectedNavigationItem(2);
		pump();
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key builds topMenu while the Account tab is selected. Signing in from logIn and
		// then calling onResume must bring the Upload item.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		main.onOptionsItemSelected(item(main.topMenu, "logIn"));
		signIn("alice", "alice123");
		main.onResume();
		item(main.topMenu, "Upload");
		// on to the Videos tab, away and back: the search stays
		bar.setSelectedNavigationItem(0);
		pump();
		main.onResume();
		item(main.topMenu, "Search");
	}

	/**
	 * The pull goes down at y 5, makes 20 moves from 25 to 500 in steps of 25 pixels, one each 25
	 * ms, and goes up at 500, a drag of 495 pixels from the top.
	 */
	static void pull(RefreshableListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 25; y <= 500; y += 25)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 500, 0));
	}

	@Test
	public void lostNetworkWarnsAndOffersTheWifiSettings() {
		TabFragment main = startMain();
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the broadcast makes the receiver treat the device as offline.
		// The toast, the dialog title and the positive button's Wi-Fi settings intent are each
		// checked.
		shadowOf(manager).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pump();
		assertEquals("No network Coverage.", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Network Coverage.", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
	}

	@Test
	public void picturesAreDownloadedCachedAndClearedWithTheMainScreen() {
		ActivityController<TabFragment> controller = Robolectric.buildActivity(TabFragment.class).setup();
		TabFragment main = controller.get();
		waitFor("the first videos", () -> count(main, R.id.Videolist) > 0);
		RefreshableListView list = (RefreshableListView) main.findViewById(R.id.Videolist);
		// A BitmapDrawable in the first row's thumb view shows that the picture was downloaded and
		// decoded.
		waitFor("a thumbnail", () -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.thumb)).getDrawable() instanceof BitmapDrawable);
		File cache = new File(main.getCacheDir(), "thumbs");
		assertTrue(cache.list().length > 0);
		// Destroying the screen must empty the "thumbs" directory under the cache dir. No toast
		// may follow the later broadcast.
		controller.pause().stop().destroy();
		assertEquals(0, cache.list().length);
		// the closed screen is told no more of the network
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pump();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aCallWithNoAnswerEndsWithoutACrash() throws Exception {
		// Binding port 0 and then closing the socket leaves a port with nothing listening. Only
		// JSONClient is routed there.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		JSONClient.httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE,
				new HttpRoute(new HttpHost("127.0.0.1", closedPort)));
		TabFragment main = Robolectric.buildActivity(TabFragment.class).setup().get();
		// A loading dialog must have been shown and then closed. Afterwards the list stays empty
		// and the activity is not finishing.
		waitFor("the loading dialog to close", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, count(main, R.id.Videolist));
		assertFalse(main.isFinishing());
	}

	/** Signs in through the Login screen, as the Account tab's user does. */
	static Login signIn(String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.login)).setText(name);
		((TextView) login.findViewById(R.id.Pass)).setText(password);
		login.findViewById(R.id.signin).performClick();
		// The wait ends once Login is finishing and the singleton User holds the name, so the
		// server's details have arrived.
		waitFor("the user's details", () -> login.isFinishing() && name.equals(User.getInstance().getUserName()));
		return login;
	}
}
