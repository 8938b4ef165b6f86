/*
 * Drives the Account tab under Robolectric against the local test server. It covers logging in
 * with empty, wrong and right credentials, and signing out after a confirmation. It also checks
 * that the Account list opens Login when signed out and AfterLogin with a Mode when signed in. The
 * My Videos, Favorites and Playlists lists are exercised through deleting, paging and reloading.
 * Server changes made within a test carry over to its later steps, so a list reopened after a
 * delete shows one row fewer.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvotec.www.R;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.JSONClient;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpRequestInterceptor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Account tab: log in and out, and the signed-in user's videos, favourites and playlists. */
public class AccountTest extends AppTest {

	static TabFragment accountTab() {
		TabFragment main = startMain();
		// Item 2 is the third navigation item. pump lets the selection take effect before the list
		// is used.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		pump();
		return main;
	}

	/** Taps an entry of the Account list and returns the intent that the app sent. */
	static Intent tapAccount(TabFragment main, int position) {
		ListView list = (ListView) main.findViewById(R.id.accountlist);
		// The null view is passed and the position doubles as the id. peekNextStartedActivity
		// reads the intent without consuming it.
		list.performItemClick(null, position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Opens that entry of the Account list and waits for its list to load. */
	static AfterLogin open(TabFragment main, int position) {
		tapAccount(main, position);
		AfterLogin after = follow(AfterLogin.class);
		// The list counts as loaded once AfterLogin's loading dialog is no longer showing.
		waitFor("the list", () -> !after.dialog.isShowing());
		return after;
	}

	static void delete(AfterLogin after, int position, int left, String toast) {
		ListView list = (ListView) after.findViewById(R.id.loginLayout);
		// The long-click listener is called directly, which raises the mode menu whose "Delete"
		// entry is then tapped.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		tap(after.mMode, "Delete");
		// Waits for the row count and the toast together, so the wait ends only once the reloaded
		// list and its message are both in place.
		waitFor("the reloaded list", () -> count(after, R.id.loginLayout) == left && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String auth(String mode) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/api/auth.php?mode=" + mode).openStream()) {
			// The "\A" delimiter makes next() return the whole body at once.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void logInFromTheAccountTabGivesTheUploadItem() {
		TabFragment main = accountTab();
		item(main.topMenu, "logIn");
		tapAccount(main, 0);
		Login login = follow(Login.class);
		TextView name = (TextView) login.findViewById(R.id.login), pass = (TextView) login.findViewById(R.id.Pass);
		// With both fields empty, the sign-in is refused by a toast before any request is sent.
		login.findViewById(R.id.signin).performClick();
		assertEquals("Please Enter the UserName and Password", ShadowToast.getTextOfLatestToast());
		name.setText("alice");
		pass.setText("wrong");
		login.findViewById(R.id.signin).performClick();
		waitFor("the server's refusal", () -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong password, Login stays open and nobody is signed in.
		assertFalse(login.isFinishing() || User.getInstance().isUserLogin());
		pass.setText("alice123");
		login.findViewById(R.id.signin).performClick();
		waitFor("the user's details", () -> login.isFinishing() && "Alice Walker".equals(User.getInstance().getDisplayName()));
		assertEquals("Successfully login", ShadowToast.getTextOfLatestToast());
		// After onResume, the main screen's top menu is expected to hold the Upload item for the
		// signed-in user.
		main.onResume();
		item(main.topMenu, "Upload");
	}

	@Test
	public void logOutAsksThenSignsOutOnTheServer() throws Exception {
		TabFragment main = startMain();
		MainScreenTest.signIn("alice", "alice123");
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.onOptionsItemSelected(item(main.topMenu, "Sign-Out"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		// The user is signed out locally at once; the server's confirmation toast comes later.
		assertFalse(User.getInstance().isUserLogin());
		waitFor("the logout", () -> "Logout Successfully".equals(ShadowToast.getTextOfLatestToast()));
		// After the logout, the server's auth check answers with an error.
		assertTrue(auth("checkAuth").contains("err"));
	}

	@Test
	public void accountListOpensLoginSignedOutAndTheModeSignedIn() {
		TabFragment main = accountTab();
		for (int i = 0; i < 3; i++)
			assertEquals(Login.class.getName(), tapAccount(main, i).getComponent().getClassName());
		MainScreenTest.signIn("alice", "alice123");
		String[] modes = { "My Videos", "Favorites", "Playlists" };
		for (int i = 0; i < 3; i++) {
			Intent open = tapAccount(main, i);
			assertEquals(AfterLogin.class.getName(), open.getComponent().getClassName());
			assertEquals(modes[i], open.getStringExtra("Mode"));
			// On the test server alice's user id is "1", and every mode carries it.
			assertEquals("1", open.getStringExtra("Userid"));
		}
	}

	@Test
	public void myVideosDeleteReloadsAndNoVideos() {
		TabFragment main = accountTab();
		MainScreenTest.signIn("alice", "alice123");
		AfterLogin after = open(main, 0);
		// alice owns 6 videos. Deleting row 0 leaves 5, and the former second video moves to the
		// top.
		assertEquals(6, count(after, R.id.loginLayout));
		assertTrue(row(after, R.id.loginLayout, 0).startsWith("Tech News Briefing"));
		delete(after, 0, 5, "Video has been deleted");
		assertTrue(row(after, R.id.loginLayout, 0).startsWith("Sketch Comedy Pilot"));

		MainScreenTest.signIn("frank", "frank123");
		AfterLogin none = open(main, 0);
		// frank owns no videos, so the Aftererror text replaces the list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.Aftererror).getVisibility());
		assertEquals("No Videos", ((TextView) none.findViewById(R.id.Aftererror)).getText());
	}

	@Test
	public void myFavouritesDelete() {
		TabFragment main = accountTab();
		MainScreenTest.signIn("alice", "alice123");
		AfterLogin after = open(main, 1);
		assertEquals(3, count(after, R.id.loginLayout));
		String first = row(after, R.id.loginLayout, 0);
		delete(after, 0, 2, "Video has been removed from your favourites");
		// The deleted title appears in neither remaining row.
		assertFalse(row(after, R.id.loginLayout, 0).equals(first) || row(after, R.id.loginLayout, 1).equals(first));
	}

	@Test
	public void myPlaylistsItemsAndDeletes() {
		TabFragment main = accountTab();
		MainScreenTest.signIn("alice", "alice123");
		AfterLogin after = open(main, 2);
		assertEquals(2, count(after, R.id.loginLayout));
		assertTrue(row(after, R.id.loginLayout, 1).startsWith("Road Trip Mix"));
		ListView list = (ListView) after.findViewById(R.id.loginLayout);
		// Clicking a playlist replaces the rows with that playlist's 3 videos in the same
		// activity.
		list.performItemClick(null, 1, 1);
		waitFor("the playlist's videos", () -> count(after, R.id.loginLayout) == 3);
		assertTrue(row(after, R.id.loginLayout, 0).startsWith("Acoustic Guitar Session"));
		delete(after, 0, 2, "Video has been removed from the playlist");
		assertTrue(row(after, R.id.loginLayout, 0).startsWith("Piano Cover Medley"));

		// Reopening Playlists and deleting the first playlist leaves "Road Trip Mix" as the only
		// one.
		AfterLogin lists = open(main, 2);
		delete(lists, 0, 1, "Playlist has been deleted");
		assertTrue(row(lists, R.id.loginLayout, 0).startsWith("Road Trip Mix"));

		MainScreenTest.signIn("frank", "frank123");
		AfterLogin none = open(main, 2);
		assertEquals("No Playlist", ((TextView) none.findViewById(R.id.Aftererror)).getText());
	}

	/** Scrolls a list to its end, as its scroll listener hears it, and waits for what that loads. */
	static void scrollToEnd(AfterLogin after) {
		ListView list = (ListView) after.findViewById(R.id.loginLayout);
		int n = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScroll(list, 0, n, n);
		waitFor("the next page", () -> !after.dialog.isShowing() && !after.isloading);
	}

	@Test
	public void logInSendsTheNameAndPasswordInThePostBody() {
		List<String> sent = new ArrayList<String>();
		// Records each request line (method, URI and protocol), so a name or password placed in
		// the URL would show up. The spy sits on both clients because the old-device path fetches
		// through GetData.
		HttpRequestInterceptor spy = (request, context) -> sent.add(request.getRequestLine().toString());
		JSONClient.httpclient.addRequestInterceptor(spy);
		GetData.httpclient.addRequestInterceptor(spy);
		try {
			MainScreenTest.signIn("alice", "alice123");
			// A second Login screen is built while alice is signed in, and bob signs in on it
			// inside the old-device block.
			Login old = Robolectric.buildActivity(Login.class).setup().get();
			onOldDevice(() -> {
				((TextView) old.findViewById(R.id.login)).setText("bob");
				((TextView) old.findViewById(R.id.Pass)).setText("bob123");
				old.findViewById(R.id.signin).performClick();
				waitFor("bob's details", () -> old.isFinishing() && "bob".equals(User.getInstance().getUserName()));
			});
		} finally {
			// Removing by the lambda's class takes the spy off both clients, even if the block
			// threw.
			JSONClient.httpclient.removeRequestInterceptorByClass(spy.getClass());
			GetData.httpclient.removeRequestInterceptorByClass(spy.getClass());
		}
		// Expects one login POST for each of the two sign-ins in this test.
		assertEquals(2, sent.stream().filter(line -> line.startsWith("POST ") && line.contains("mode=login")).count());
		// No recorded request line may carry the password field.
		assertFalse(sent.toString().contains("password"));
	}

	@Test
	public void myVideosStayAfterAVideoAndReloadAfterADelete() {
		TabFragment main = accountTab();
		MainScreenTest.signIn("alice", "alice123");
		AfterLogin after = open(main, 0);
		ListView list = (ListView) after.findViewById(R.id.loginLayout);
		list.performItemClick(null, 1, 1);
		// getNextStartedActivity consumes the intent, so the later lifecycle steps start from an
		// empty queue.
		assertEquals(Videoview.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// back from the video
		android.app.Instrumentation back = ReflectionHelpers.getField(after, "mInstrumentation");
		back.callActivityOnPause(after);
		back.callActivityOnStop(after);
		back.callActivityOnRestart(after);
		back.callActivityOnStart(after);
		back.callActivityOnResume(after);
		assertEquals(6, count(after, R.id.loginLayout));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		tap(after.mMode, "Delete");
		// a layout pass while the reload is under way
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		waitFor("the reloaded list", () -> count(after, R.id.loginLayout) == 5);
	}

	@Test
	public void playlistsPageAndAPlaylistsItemsStartAtItsPageOne() throws Exception {
		TabFragment main = accountTab();
		MainScreenTest.signIn("alice", "alice123");
		String put = "http://127.0.0.1:" + server.getPort() + "/api/put.php?mode=";
		// Twenty added playlists make 22 in all: a first page of 20, then 2 more after scrolling.
		for (int i = 0; i < 20; i++)
			UploadTest.fetch(put + "addPlaylist&type=v&name=List" + i);
		// Playlist 1 ends up with 25 items, so its pages hold 20 and then 5.
		for (int v = 1; v <= 25; v++)
			UploadTest.fetch(put + "add_playlist_item&playlist_id=1&object_id=" + v);
		AfterLogin after = open(main, 2);
		assertEquals(20, count(after, R.id.loginLayout));
		scrollToEnd(after);
		assertEquals(22, count(after, R.id.loginLayout));
		assertTrue(row(after, R.id.loginLayout, 21).startsWith("Road Trip Mix"));
		ListView list = (ListView) after.findViewById(R.id.loginLayout);
		list.performItemClick(null, 21, 21);
		waitFor("the playlist's videos", () -> !after.dialog.isShowing() && count(after, R.id.loginLayout) > 0);
		assertEquals(20, count(after, R.id.loginLayout));
		// Item id "1" in the first row shows the item list started at its own page one, not at the
		// playlists' next page.
		assertEquals("1", after.vlist.get(0).getPlaylistItemId());
		scrollToEnd(after);
		assertEquals(25, count(after, R.id.loginLayout));

		// old devices: failed loads end too
		AfterLogin old = open(main, 2);
		// With the network down on an old device, a failed page load and a failed playlist open
		// must each clear both the dialog and isloading.
		onOldDevice(() -> {
			networkDown();
			scrollToEnd(old);
			((ListView) old.findViewById(R.id.loginLayout)).performItemClick(null, 0, 0);
			waitFor("the failed items", () -> !old.dialog.isShowing() && !old.isloading);
		});
	}
}
