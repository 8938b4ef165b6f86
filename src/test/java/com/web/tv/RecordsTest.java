/*
 * Checks the formatting helpers of CB_Functions and the initWithJsonObject parsers of Video, User,
 * Playlist, Category and Comment against literal inputs, with no activity or server involved. The
 * JSON literals use single quotes, which org.json accepts.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.web.tv.CB.CB_Functions;
import com.web.tv.classes.Category;
import com.web.tv.classes.Comment;
import com.web.tv.classes.Playlist;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The formatting rules and the record parsers that every list rests on. */
@RunWith(PortalRunner.class)
public class RecordsTest {

	/**
	 * Formats the moment that many seconds before now in the "yyyy-MM-dd HH:mm:ss" pattern. Time
	 * passes between this call and TimeAgo, so the tests add a few spare seconds to stay inside
	 * each unit, as in 3 hours plus 5 seconds.
	 */
	static String ago(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - seconds * 1000));
	}

	@Test
	public void decodesTheServersEscapedText() {
		assertEquals("Tom & Jerry", CB_Functions.DecodeString("Tom &amp; Jerry"));
		assertEquals("<b> \"it's\" é", CB_Functions.DecodeString("&lt;b&gt; &quot;it&#39;s&quot; &#xe9;"));
		// Unknown entities and lone ampersands stay as they are. The next line shows that decoding
		// runs only once: "&amp;amp;" becomes "&amp;".
		assertEquals("a & b &bogus; &", CB_Functions.DecodeString("a & b &bogus; &"));
		assertEquals("&amp;", CB_Functions.DecodeString("&amp;amp;"));
	}

	@Test
	public void showsTheTimeSinceUpload() {
		assertEquals("5 seconds ago", CB_Functions.TimeAgo(ago(5)));
		// 61 seconds gives the singular "1 minute". 61 days count as 2 months and 400 days as 1
		// year, and text that is not a date comes back unchanged.
		assertEquals("1 minute ago", CB_Functions.TimeAgo(ago(61)));
		assertEquals("3 hours ago", CB_Functions.TimeAgo(ago(3 * 3600 + 5)));
		assertEquals("3 days ago", CB_Functions.TimeAgo(ago(3 * 86400 + 5)));
		assertEquals("2 months ago", CB_Functions.TimeAgo(ago(61L * 86400)));
		assertEquals("1 year ago", CB_Functions.TimeAgo(ago(400L * 86400)));
		assertEquals("not a date", CB_Functions.TimeAgo("not a date"));
	}

	@Test
	public void countsCarrySeparatorsAndTheirWord() {
		// Counts get thousands separators and a word that is singular only for 1; 0 takes the
		// plural.
		assertEquals("1,234,567 views", CB_Functions.CommaSepratedView(1234567));
		assertEquals("1 view", CB_Functions.CommaSepratedView(1));
		assertEquals("0 videos", CB_Functions.CommaSepratedVideo(0));
		assertEquals("1 video", CB_Functions.CommaSepratedVideo(1));
	}

	@Test
	public void durationsAreClockTimes() {
		assertEquals("0:07", CB_Functions.VideoDuration(7));
		// 725 seconds is 12 minutes and 5 seconds. From an hour on, an hours field is added, so
		// 3609 reads 1:00:09.
		assertEquals("12:05", CB_Functions.VideoDuration(725));
		assertEquals("1:00:09", CB_Functions.VideoDuration(3609));
	}

	/**
	 * Fields shared by the video tests. The text ends with a comma, so each test appends the
	 * version and videos fields and the closing brace.
	 */
	static final String VIDEO = "{'videoid':'7','title':'Tom &amp; Jerry','username':'ann','duration':'61.9','userid':'2',"
			+ "'thumbs':{'default':'t.png','big':'b.png','640x480':'h.png'},'avatars':{'medium':'m','xmedium':'x','large':'l'},"
			+ "'profile_hits':'12','total_videos':'3','first_name':'Ann','last_name':'',";

	@Test
	public void parsesVideosOfBothVersions() throws JSONException {
		// Version 1 takes the "hq" entry. Views are absent and read "0", the duration 61.9 becomes
		// 61, and a non-empty hq makes the video HD.
		Video v1 = new Video().initWithJsonObject(new JSONObject(VIDEO + "'version':'1','videos':{'mobile':'m.mp4','hq':'hq.mp4'}}"));
		assertEquals("Tom & Jerry", v1.getTitle());
		assertEquals("0", v1.getViews());
		assertEquals(61, (int) v1.getDuration());
		assertEquals("t.png", v1.getLow());
		assertEquals("x", v1.getXmedium());
		assertEquals(3, v1.getTotalVideos());
		assertEquals("Ann", v1.getDisplayName());
		assertEquals("m.mp4", v1.getMobileVideo());
		assertTrue(v1.isHD());
		// Version 2 lists files by resolution, kept under "resolution" plus the height. With only
		// 240 and 360 present, the video is not HD and there is no 720 entry.
		Video v2 = new Video().initWithJsonObject(new JSONObject(VIDEO
				+ "'version':'2','videos':{'mobile':'m.mp4','files':{'240':{'file':'a'},'360':{'file':'b'}}}}"));
		assertFalse(v2.isHD());
		assertEquals("b", v2.getResolutionMap().get("resolution360"));
		assertNull(v2.getResolutionMap().get("resolution720"));
		Video sd = new Video().initWithJsonObject(new JSONObject(VIDEO + "'version':'1','videos':{'mobile':'m.mp4','hq':''}}"));
		assertFalse(sd.isHD());
	}

	@Test
	public void aMissingVideoCountReadsAsNone() throws JSONException {
		// Without total_videos the count reads 0 instead of failing. A User with an empty name
		// falls back to first and last name.
		Video v = new Video().initWithJsonObject(new JSONObject(VIDEO.replace("'total_videos':'3',", "") + "'version':'1','videos':{'mobile':'m.mp4','hq':''}}"));
		assertEquals(12, v.getProfileHits());
		assertEquals(0, v.getTotalVideos());
		assertEquals("m.mp4", v.getMobileVideo());
		User u = new User().initWithJsonObject(new JSONObject("{'userid':'4','username':'bob','first_name':'Bob','last_name':'Ray','name':''}"));
		assertEquals(0, u.getTotalVideos());
		assertEquals("Bob Ray", u.getDisplayName());
	}

	@Test
	public void parsesUsersAndTheirDisplayName() throws JSONException {
		User named = new User().initWithJsonObject(new JSONObject(
				"{'userid':'4','username':'bob','first_name':'Bob','last_name':'Ray','total_videos':'2','name':'Bobby &amp; Co','avatars':{'xmedium':'x.png'}}"));
		assertEquals("Bobby & Co", named.getDisplayName());
		assertEquals("x.png", named.getXmedium());
		assertEquals(2, named.getTotalVideos());
		User first = new User().initWithJsonObject(new JSONObject("{'userid':'4','username':'bob','first_name':'Bob','last_name':'Ray','total_videos':0,'name':null}"));
		// A null name also falls back to first and last name. With first_name the text "null" and
		// no last name, the username is shown.
		assertEquals("Bob Ray", first.getDisplayName());
		User plain = new User().initWithJsonObject(new JSONObject("{'userid':'4','username':'bob','first_name':'null','total_videos':0,'name':''}"));
		assertEquals("bob", plain.getDisplayName());
	}

	@Test
	public void parsesPlaylistsCategoriesAndComments() throws JSONException {
		Playlist list = new Playlist().initWithJsonObject(new JSONObject("{'playlist_id':'3','playlist_name':'A &amp; B','total_items':'2','thumb':['one.png','two.png']}"));
		assertEquals("A & B", list.getName());
		assertEquals("one.png", list.getThumb());
		// thumb may be a plain string or an array, and from an array the first element is taken. A
		// missing thumb raises JSONException.
		assertEquals("solo.png", new Playlist().initWithJsonObject(new JSONObject("{'thumb':'solo.png'}")).getThumb());
		try {
			new Playlist().initWithJsonObject(new JSONObject("{'playlist_id':'3'}"));
			throw new AssertionError("a playlist without a thumb is refused");
		} catch (JSONException expected) {
		}
		Category cat = new Category().initWithJsonObject(new JSONObject("{'category_id':'5','category_name':'Rock &amp; Roll'}"));
		// categoryid is a field read directly, while the name goes through its getter, which
		// decodes the escaped text.
		assertEquals("5", cat.categoryid);
		assertEquals("Rock & Roll", cat.getCategoryname());
		Comment comment = new Comment().initWithJsonObject(new JSONObject("{'username':'ann','comment':'1 &lt; 2','date_added':'2020-01-01 10:00:00'}"));
		assertEquals("ann", comment.getUserName());
		assertEquals("1 < 2", comment.getComment());
		assertEquals("2020-01-01 10:00:00", comment.getDateAdded());
	}
}
