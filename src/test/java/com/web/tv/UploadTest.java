/*
 * Covers uploading a video picked from the gallery, the details form that follows, and the uploads
 * tab of a profile. Gallery stands in for the media store so that the pick result resolves to a
 * temp file of seeded random bytes, and upload() walks the app from sign-in through the Upload
 * menu, the chooser and the pick to the form. The tests then check the stored video, the details
 * the form sends, the cases that must not open a form, and a tab whose view is made twice. The
 * static picked field is shared between the test and the provider instances that Robolectric
 * creates.
 */
package com.web.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.selvotec.www.R;
import com.web.tv.CB.CB_RadioGroup;
import com.web.tv.CB.CB_TextField;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Uploading a video from the gallery, then its details form. */
public class UploadTest extends AppTest {

	/**
	 * Static because Robolectric builds the provider itself; it is set before each provider is
	 * registered and read in Gallery.query.
	 */
	static File picked;

	/** The media store as the gallery's pick is read: one video, the picked file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Returning true reports the provider as ready to serve queries.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI and all query arguments and always returns a single row of path, size
		 * and a 4000 duration, so any pick under this authority resolves to the picked file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Media.DATA, Media.SIZE, Media.DURATION });
			cursor.addRow(new Object[] { picked.getPath(), picked.length(), 4000 });
			return cursor;
		}

		public String getType(Uri uri) {
			return "video/mp4";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	TabFragment main;
	/**
	 * Filled from Random(7), so every run uploads the same 5000 bytes, which are later compared
	 * with what the server returns.
	 */
	byte[] bytes = new byte[5000];

	/**
	 * Reads a whole HTTP response into memory and closes the stream even if the read fails.
	 */
	static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Signed in, Upload, Gallery, a pick: the upload runs and the form opens. */
	UploadForm upload() throws IOException {
		new Random(7).nextBytes(bytes);
		picked = File.createTempFile("clip", ".mp4");
		picked.deleteOnExit();
		Files.write(picked.toPath(), bytes);
		// Registers Gallery under the "media" authority, so the pick URI below resolves to it.
		Robolectric.setupContentProvider(Gallery.class, "media");
		main = AccountTest.accountTab();
		// The five categories have to be loaded before the flow goes on to the form that lists
		// them.
		waitFor("the categories", () -> Videos.categortarraylist.size() == 5);
		MainScreenTest.signIn("alice", "alice123");
		// onResume is run by hand after signing in, before the Upload item is looked up in the top
		// menu.
		main.onResume();
		main.onOptionsItemSelected(item(main.topMenu, "Upload"));
		Uploader uploader = follow(Uploader.class);
		// The upload cannot start from a pick until the uploader has fetched the URL to send to.
		waitFor("the upload URL", () -> uploader.uploadUrl != null);

		uploader.findViewById(R.id.gallery).performClick();
		// The gallery button must start a chooser that wraps a GET_CONTENT request for any video
		// type.
		IntentForResult pick = shadowOf(uploader).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
		assertEquals("video/*", content.getType());
		// The result carries a content URI under the "media" authority, which Gallery answers with
		// the temp file's path.
		shadowOf(uploader).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/41")));
		waitFor("the upload", () -> "Video Successfully Uploaded to Server.".equals(ShadowToast.getTextOfLatestToast()));
		// Both the progress maximum and the final progress equal the 5000 bytes, so the whole file
		// was counted as sent.
		assertEquals(bytes.length, uploader.pd.getMax());
		assertEquals(bytes.length, uploader.pd.getProgress());
		assertFalse(uploader.pd.isShowing());
		return follow(UploadForm.class);
	}

	@Test
	public void galleryPickIsInsertedAndItsBytesUploaded() throws IOException {
		UploadForm form = upload();
		// The server gives the new video the id "26".
		assertEquals("26", form.vid.getId());
		AfterLogin mine = AccountTest.open(main, 0);
		// The signed-in user's videos tab now lists 7 rows, with the upload first under the
		// default title "Untitled".
		assertEquals(7, count(mine, R.id.loginLayout));
		Video video = mine.vlist.get(0);
		assertEquals("Untitled", video.getTitle());
		// The mobile file served for the new video must match the uploaded bytes exactly.
		assertArrayEquals(bytes, fetch(video.getMobileVideo()));
	}

	@Test
	public void formSendsTheTypedAndPickedDetails() throws IOException {
		UploadForm form = upload();
		// The form's 10 rows come from the server; rows 0, 6 and 7 are section or group headers.
		waitFor("the server's fields", () -> count(form, R.id.group1) == 10);
		assertEquals("Video Details\n", row(form, R.id.group1, 0));
		assertEquals("Sharing & Privacy\n", row(form, R.id.group1, 6));
		assertEquals("Broadcast\n", row(form, R.id.group1, 7));
		ListView list = (ListView) form.findViewById(R.id.group1);
		((CB_TextField) list.getAdapter().getItem(1)).setText("Beach Day");
		((CB_TextField) list.getAdapter().getItem(2)).setText("Пляж и море");

		// Row 7 opens the form's dialog holding the radio group itself; choosing its second button
		// closes it, and the server later reports the video as private.
		list.performItemClick(null, 7, 7);
		CB_RadioGroup broadcast = (CB_RadioGroup) list.getAdapter().getItem(7);
		assertTrue(form.dio.isShowing());
		assertSame(form.dio.getWindow().getDecorView(), broadcast.getRootView());
		broadcast.getChildAt(1).performClick();
		assertFalse(form.dio.isShowing());

		list.performItemClick(null, 4, 4);
		// Row 4 shows the category list as the first child of that dialog's content view; picking
		// "Music" at index 2 closes it and writes it into the row.
		ListView categories = (ListView) ((ViewGroup) form.dio.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Music", categories.getAdapter().getItem(2));
		categories.performItemClick(null, 2, 2);
		assertFalse(form.dio.isShowing());
		assertEquals("Music\n", row(form, R.id.group1, 4));

		list.performItemClick(null, 5, 5);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month index 2 is shown as month 3 in the row text.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump();
		assertEquals("2024-3-5\n", row(form, R.id.group1, 5));

		form.onOptionsItemSelected(optionsItem(form, "Upload"));
		waitFor("the server's answer", form::isFinishing);
		assertEquals("Video details have been updated", ShadowToast.getTextOfLatestToast());
		String mine = new String(fetch("http://127.0.0.1:" + server.getPort() + "/api/get.php?mode=getVideos&userid=1"), StandardCharsets.UTF_8);
		// Reading the user's videos from the API confirms the broadcast choice and date were
		// saved; the form itself only finishes and toasts.
		assertTrue(mine.contains("\"broadcast\":\"private\",\"datecreated\":\"2024-3-5\""));
		assertTrue(mine.contains("Пляж и море"));

		main.getSupportActionBar().setSelectedNavigationItem(0);
		pump();
		((Spinner) main.findViewById(R.id.allcategory)).setSelection(3, false);
		waitFor("the new Music video", () -> count(main, R.id.Videolist) == 7 && row(main, R.id.Videolist, 0).startsWith("Beach Day"));
	}

	/** A provider whose rows have no file path. */
	public static class NoPath extends Gallery {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only an _id column and no rows added, so no file path can be read
			// from it.
			return new MatrixCursor(new String[] { "_id" }, 1);
		}
	}

	@Test
	public void noFormAfterAFailedUploadAFailedInsertOrAPickWithoutAPath() throws Exception {
		new Random(7).nextBytes(bytes);
		picked = File.createTempFile("clip", ".mp4");
		picked.deleteOnExit();
		Files.write(picked.toPath(), bytes);
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Registered under "docs", a pick from that authority has no path to upload.
		Robolectric.setupContentProvider(NoPath.class, "docs");
		Intent pick = new Intent().setData(Uri.parse("content://media/external/video/media/41"));
		// the upload URL could not be fetched
		networkDown();
		Uploader uploader = Robolectric.buildActivity(Uploader.class).setup().get();
		java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so the latch counts down only
		// after the tasks queued ahead of it; pump then runs what they posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(asked::countDown);
		asked.await();
		pump();
		// The network and the sign-in come back only after the URL fetch has failed, so only the
		// missing URL can stop the upload below.
		pointAppAtStandIn();
		MainScreenTest.signIn("alice", "alice123");
		// The path-less pick comes first and must not stop the later pick from being handled.
		uploader.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
		uploader.onActivityResult(3, Activity.RESULT_OK, pick);
		waitFor("the upload", () -> uploader.upload != null && uploader.upload.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(uploader.pd.isShowing());
		assertFalse("Video Successfully Uploaded to Server.".equals(ShadowToast.getTextOfLatestToast()));
		// A finished upload task with no success toast, no dialog and no started activity means no
		// form opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// an old device, signed out on the server: the insert is refused
		Uploader old = Robolectric.buildActivity(Uploader.class).setup().get();
		waitFor("the upload URL", () -> old.uploadUrl != null);
		// Signing out on the server only, after the URL is fetched, makes the server refuse the
		// insert.
		AccountTest.auth("logout");
		try {
			// SDK_INT 10 sends the pick down the old-device path; the finally block restores 35 so
			// later tests see the usual level.
			ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 10);
			old.onActivityResult(3, Activity.RESULT_OK, pick);
			// With nothing to wait on, the looper is pumped 50 times with 20 ms sleeps, about one
			// second in all.
			for (int i = 0; i < 50; i++) {
				pump();
				Thread.sleep(20);
			}
		} finally {
			ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
		}
		// The refused insert must keep any upload task from being created.
		assertNull(old.upload);
	}

	@Test
	public void uploadsTabShowsItsVideosOnceWhenItsViewIsMadeAgain() throws Exception {
		User alice = new User().initWithJsonObject(new JSONObject(new String(
				fetch("http://127.0.0.1:" + server.getPort() + "/api/get.php?mode=getUser&userid=1"), StandardCharsets.UTF_8)));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Userview.class).putExtra("User", alice);
		Userview profile = Robolectric.buildActivity(Userview.class, open).setup().get();
		waitFor("her uploads", () -> count(profile, R.id.Uploadlist) == 6);
		FragmentManager fm = profile.getSupportFragmentManager();
		// The ViewPager's fragment tag for page 0 finds the uploads tab.
		Fragment tab = fm.findFragmentByTag("android:switcher:" + R.id.viewPagerUser + ":0");
		assertTrue(tab instanceof UploadTab);
		// Detaching and then attaching the fragment destroys and rebuilds its view while keeping
		// the fragment.
		fm.beginTransaction().detach(tab).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(tab).commit();
		fm.executePendingTransactions();
		waitFor("her uploads again", () -> count(profile, R.id.Uploadlist) > 0);
		// Six rows, not twelve, shows that the rebuilt view did not add the videos a second time.
		assertEquals(6, count(profile, R.id.Uploadlist));
	}
}
