/*
 * Tests the video player: HD and resolution switching, sharing, the About, Related and Comments
 * tabs, full screen, the "+" action mode, its dialogs, and the playlist and comment screens it
 * opens. watch taps a row of the main Videos list and opens the started intent through play, which
 * builds the activity without idling the looper, since the player posts a task that keeps the
 * queue from emptying. Per the class comment, row r of the Videos list holds video 25 - r, so row
 * 18 is video 7 and row 11 is video 14. The helpers actions, tap and toast drive the action mode
 * and wait for the server's answer shown as a toast.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player, its tabs and its action mode. Videos row = 25 - video id. setup() (so follow()) idles the looper,
 * which an HD or version 2 player's task never empties: players open by play(), follow() only without them.
 */
public class VideoviewTest extends AppTest {

	/** Taps a row of the Videos list and opens the player that the app starts. */
	static Videoview watch(TabFragment main, int position) {
		ListView list = (ListView) main.findViewById(R.id.Videolist);
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The row click must start the player and nothing else.
		assertEquals(Videoview.class.getName(), intent.getComponent().getClassName());
		return play(intent);
	}

	/** A player built from that intent as setup() does, but shown without idling the looper. */
	static Videoview play(Intent intent) {
		// The lifecycle is run by hand up to resume, leaving out the looper idling that setup()
		// would add.
		Videoview vv = Robolectric.buildActivity(Videoview.class, intent).create().start().postCreate(null).resume().get();
		// The window type, the mDecor field and the private makeVisible call attach and show the
		// window the way setup() would, so views get laid out and can be clicked.
		vv.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
		ReflectionHelpers.setField(vv, "mDecor", vv.getWindow().getDecorView());
		ReflectionHelpers.callInstanceMethod(vv, "makeVisible");
		pump();
		return vv;
	}

	static void plays(Videoview vv, String file) {
		// The VideoView's URI must end in the file's path under "/files/", which tells which
		// resolution is playing.
		String uri = shadowOf((VideoView) vv.findViewById(R.id.videoView2)).getVideoURIString();
		assertTrue(uri, uri.endsWith("/files/" + file));
	}

	/** The "+" item; signed in, the action mode it starts. */
	static ActionMode actions(Videoview vv) {
		// mMode is cleared first, so a null result means the item started no action mode, as when
		// signed out.
		vv.mMode = null;
		vv.onOptionsItemSelected(optionsItem(vv, "customMenu"));
		return vv.mMode;
	}

	static void toast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void watchPlaysTheMobileFileWithHdResolutionsFullScreenShareAndTabs() throws Exception {
		TabFragment main = startMain();
		// Row 18 is video 7, whose files are v7-mobile.mp4 and v7-hq.mp4; the share text must end
		// with that video's path.
		Videoview vv = watch(main, 18);
		assertEquals("Tom & Jerry", vv.getSupportActionBar().getTitle());
		plays(vv, "v7-mobile.mp4");
		TextView hd = (TextView) vv.findViewById(R.id.resolution);
		assertEquals("HD", hd.getText().toString());
		// Each click toggles between the mobile and the HQ file.
		hd.performClick();
		plays(vv, "v7-hq.mp4");
		hd.performClick();
		plays(vv, "v7-mobile.mp4");

		// Only the menu is needed here; the share intent itself is read from the chooser model
		// below.
		optionsItem(vv, "Share");
		// the provider hands the intent to its (package-private) chooser model
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
				from(Context.class, vv), from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(":" + server.getPort() + "/video/7"));

		ViewPager pager = (ViewPager) vv.findViewById(R.id.viewPagerVideo);
		// Related selects pager page 1 and Comments page 2, each showing its own tab marker.
		vv.findViewById(R.id.related).performClick();
		pump();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, vv.findViewById(R.id.second_tab).getVisibility());
		assertEquals(View.INVISIBLE, vv.findViewById(R.id.first_tab).getVisibility());
		vv.findViewById(R.id.comment).performClick();
		pump();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.VISIBLE, vv.findViewById(R.id.third_tab).getVisibility());

		// Full screen only requests landscape; the layout changes when the configuration change
		// arrives, and the portrait change brings the tab strip back.
		vv.findViewById(R.id.fullScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vv.getRequestedOrientation());
		Configuration turned = new Configuration(vv.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		vv.onConfigurationChanged(turned);
		assertFalse(vv.getSupportActionBar().isShowing());
		assertEquals(View.INVISIBLE, vv.findViewById(R.id.tab).getVisibility());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		vv.onConfigurationChanged(turned);
		assertEquals(View.VISIBLE, vv.findViewById(R.id.tab).getVisibility());

		// Row 11 is video 14, which has several sizes: the label starts at "240", the chooser
		// lists four, and item 1 switches to "360" and its file.
		Videoview v2 = watch(main, 11);
		TextView resolution = (TextView) v2.findViewById(R.id.resolution);
		assertEquals("240", resolution.getText().toString());
		resolution.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Available Resolutions", shadowOf(chooser).getTitle().toString());
		assertEquals(4, shadowOf(chooser).getItems().length);
		shadowOf(chooser).clickOnItem(1);
		assertEquals("360", resolution.getText().toString());
		plays(v2, "v14-360.mp4");
	}

	@Test
	public void aboutShowsTheVideoAndItsUploaderWhoseRowOpensTheProfile() {
		// Row 15 is video 10; About shows the video row, the uploader row and the description.
		Videoview vv = watch(startMain(), 15);
		ListView about = (ListView) vv.findViewById(R.id.Aboutlist);
		// Waiting for the avatar's bitmap makes sure the uploader row has finished loading before
		// its text is read.
		waitFor("the uploader's avatar", () -> about.getChildCount() > 1
				&& ((ImageView) about.getChildAt(1).findViewById(R.id.userimage)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Soccer Skills Drills\n2,800 views\n" + CB_Functions.TimeAgo("2024-05-10 10:10:00") + "\n", row(vv, R.id.Aboutlist, 0));
		assertEquals("Dave O'Brien\n150 views\n5 videos\n", texts(about.getChildAt(1)));
		assertEquals("Cone drills for quicker feet.\n", row(vv, R.id.Aboutlist, 2));
		about.performItemClick(about.getChildAt(1), 1, 1);
		Userview profile = follow(Userview.class);
		// The uploader row opens the profile of user "4" and shows that user's name.
		assertEquals("4", ((User) profile.getIntent().getSerializableExtra("User")).getUserId());
		assertEquals("Dave O'Brien", ((TextView) profile.findViewById(R.id.main_user)).getText().toString());

		// a row scrolled in keeps its own layout, whatever row went out
		about.getLayoutParams().height = 10;
		about.requestLayout();
		pump();
		about.setSelection(2);
		pump();
		assertEquals("Cone drills for quicker feet.\n", texts(about.getChildAt(0)));
	}

	@Test
	public void relatedListsTheVideosFoundByTheTitleOrSaysThereAreNone() throws Exception {
		MainScreenTest.signIn("alice", "alice123");
		TabFragment main = startMain();
		Videoview vv = watch(main, 18);
		// Video 7's title finds two videos, the first being another one and the second the video
		// itself.
		waitFor("the related videos", () -> count(vv, R.id.Relatedlist) == 2);
		assertTrue(row(vv, R.id.Relatedlist, 0).startsWith("Cartoon Voices Behind the Scenes\n"));
		assertTrue(row(vv, R.id.Relatedlist, 1).startsWith("Tom & Jerry\n"));

		((ListView) main.findViewById(R.id.Videolist)).performItemClick(null, 4, 4);
		// its owner deletes it before the player opens: its title then finds nothing
		new GetData().getResponse("http://api.example/api/put.php?mode=deleteVideo&vid=21");
		Videoview gone = play(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TextView none = (TextView) gone.findViewById(R.id.Errorrelated);
		waitFor("No Related Videos", () -> none.getVisibility() == View.VISIBLE && "No Related Videos".equals(none.getText().toString()));
	}

	@Test
	public void commentsComeFifteenAPageOrSayThereAreNone() {
		TabFragment main = startMain();
		// Row 17 is video 8, which has no comments.
		Videoview quiet = watch(main, 17);
		TextView none = (TextView) quiet.findViewById(R.id.Errorcomm);
		waitFor("No Comments", () -> none.getVisibility() == View.VISIBLE && "No Comments".equals(none.getText().toString()));

		((ListView) main.findViewById(R.id.Videolist)).setSelection(19);
		waitFor("the second page of videos", () -> count(main, R.id.Videolist) == 25);
		Videoview vv = watch(main, 24);
		waitFor("the first page of comments", () -> count(vv, R.id.Commentlist) == 15);
		// (?s) lets "." match line breaks, so the row only has to start with the author and
		// contain the newest comment on a later line.
		assertTrue(row(vv, R.id.Commentlist, 0).matches("(?s)chris\n.*Latest comment here\\.\n.*"));
		((ListView) vv.findViewById(R.id.Commentlist)).setSelection(14);
		// Selecting row 14, the last of the first page, loads the remaining two comments.
		waitFor("the second page of comments", () -> count(vv, R.id.Commentlist) == 17);
	}

	@Test
	public void plusAsksToLogInThenRatesAndFavouritesWithTheServersAnswer() {
		TabFragment main = startMain();
		Videoview vv = watch(main, 17);
		// Signed out, "+" starts no action mode and opens Login instead.
		assertNull(actions(vv));
		follow(Login.class);
		MainScreenTest.signIn("bob", "bob123");
		tap(actions(vv), "Like");
		toast("Thanks for rating");
		tap(actions(vv), "Dislike");
		// Each action shows the server's answer, so a second rating or favourite gets the refusal
		// message instead of a success.
		toast("You have already rated this video");
		tap(actions(vv), "Add to Favorites");
		toast("Video has been added to your favourites");
		tap(actions(vv), "Add to Favorites");
		toast("This video is already in your favourites");
	}

	@Test
	public void flagOffersTheServersReasonsAndSendsThePick() {
		MainScreenTest.signIn("bob", "bob123");
		Videoview vv = watch(startMain(), 17);
		tap(actions(vv), "Flag");
		// The Report dialog is the player's dio, shown once the reasons have come from the server.
		waitFor("the Report dialog", () -> ShadowDialog.getLatestDialog() == vv.dio && vv.dio.isShowing());
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("Report", shadowOf(report).getTitle().toString());
		ListView reasons = (ListView) report.findViewById(R.id.flag);
		assertEquals(5, reasons.getAdapter().getCount());
		assertEquals("Copyright infringement", reasons.getAdapter().getItem(1));
		// Reason 1 is sent, the flag toast names it, and the dialog closes.
		reasons.performItemClick(null, 1, 1);
		toast("Video has been flagged as Copyright infringement");
		assertFalse(report.isShowing());
	}

	/** The player's tasks waiting in the main looper. */
	private static int playerTasks() {
		// Walks the main looper's pending messages through the private mMessages and next fields
		// and counts those whose callback is a nested class of Videoview.
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Videoview.class.getName() + "$"))
				n++;
		return n;
	}

	@Test
	public void theHdButtonKeepsOneTaskThatEndsWithThePlayer() {
		ListView list = (ListView) startMain().findViewById(R.id.Videolist);
		list.performItemClick(list.getChildAt(18), 18, 18);
		// The player is built without setup() or play(), so its pending tasks stay in the queue to
		// be counted.
		ActivityController<Videoview> player = Robolectric.buildActivity(Videoview.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().postCreate(null).resume();
		pump();
		assertEquals(1, playerTasks());
		player.get().findViewById(R.id.resolution).performClick();
		// Two clicks return to the mobile file and must not add a second task.
		player.get().findViewById(R.id.resolution).performClick();
		pump();
		plays(player.get(), "v7-mobile.mp4");
		assertEquals(1, playerTasks());
		// Destroying the player must remove its task from the queue.
		player.pause().stop().destroy();
		assertEquals(0, playerTasks());
	}

	@Test
	public void withoutNetworkTheTabsTheProfileAndThePlaylistsStopLoading() {
		MainScreenTest.signIn("alice", "alice123");
		TabFragment main = startMain();
		// The network goes down only after the main list has loaded, so the player opens but its
		// loads fail.
		networkDown();
		Videoview vv = watch(main, 17);
		waitFor("Related and Comments to stop loading", () -> vv.findViewById(R.id.progrelated).getVisibility() == View.GONE
				&& vv.findViewById(R.id.progcomment).getVisibility() == View.GONE);
		tap(actions(vv), "Add to Playlist");
		AddtoPlaylist pick = follow(AddtoPlaylist.class);
		// The playlist screen must close its dialog and end loading instead of waiting.
		waitFor("the playlists to stop loading", () -> !pick.dialog.isShowing() && !pick.isloading);
		ListView about = (ListView) vv.findViewById(R.id.Aboutlist);
		waitFor("the uploader's row", () -> about.getChildCount() > 1);
		about.performItemClick(about.getChildAt(1), 1, 1);
		Userview profile = follow(Userview.class);
		// The uploader's profile must hide its favourites progress bar too.
		waitFor("the favourites to stop loading", () -> profile.findViewById(R.id.progfavorite).getVisibility() == View.GONE);
	}

	static AlertDialog creat(AddtoPlaylist pick) {
		// Picks the "Creat" menu item and returns the dialog it shows.
		pick.onOptionsItemSelected(optionsItem(pick, "Creat"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void addToPlaylistCreatesAPlaylistAndAddsTheVideo() {
		MainScreenTest.signIn("alice", "alice123");
		Videoview vv = watch(startMain(), 17);
		tap(actions(vv), "Add to Playlist");
		AddtoPlaylist pick = follow(AddtoPlaylist.class);
		waitFor("alice's playlists", () -> count(pick, R.id.AddtoPlaylist) == 2);
		assertTrue(row(pick, R.id.AddtoPlaylist, 0).startsWith("Weekend Laughs\n"));
		// Confirming with an empty name only toasts and creates nothing.
		creat(pick).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		assertEquals("Playlist Name is needed", ShadowToast.getTextOfLatestToast());
		AlertDialog ask = creat(pick);
		((EditText) shadowOf(ask).getView()).setText("Gym & Run");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new playlist makes three and is listed first; tapping it adds the video and closes
		// the screen.
		waitFor("the new playlist", () -> count(pick, R.id.AddtoPlaylist) == 3);
		assertEquals("Playlist has been created", ShadowToast.getTextOfLatestToast());
		assertTrue(row(pick, R.id.AddtoPlaylist, 0).startsWith("Gym & Run\n"));
		((ListView) pick.findViewById(R.id.AddtoPlaylist)).performItemClick(null, 0, 0);
		waitFor("the video added", pick::isFinishing);
		assertEquals("Video has been added to the playlist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addCommentNeedsTextPostsItAndTheCommentsTabShowsIt() {
		MainScreenTest.signIn("alice", "alice123");
		Videoview vv = watch(startMain(), 17);
		tap(actions(vv), "Add Comment");
		AddComment add = follow(AddComment.class);
		// With an empty field, Done only toasts and stays open.
		add.onOptionsItemSelected(optionsItem(add, "Done"));
		assertEquals("Please Enter the Comment", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addComment)).setText("Lovely & calm");
		add.onOptionsItemSelected(optionsItem(add, "Done"));
		waitFor("the comment posted", add::isFinishing);
		assertEquals("Comment has been added", ShadowToast.getTextOfLatestToast());
		// A new player from the same intent, video 8, loads the comments again and now lists the
		// single new one.
		Videoview again = play(vv.getIntent());
		waitFor("the new comment", () -> count(again, R.id.Commentlist) == 1);
		assertTrue(row(again, R.id.Commentlist, 0).contains("Lovely & calm"));
	}
}
