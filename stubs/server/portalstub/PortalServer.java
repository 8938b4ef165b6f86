/* Stand-in for the video portal's web API, for tests and the README's start: not the real server. */
package portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the video portal's web API (auth.php, get.php, put.php, search.php, the upload URL and
 * the thumbnail, avatar and video files); not the real server. It keeps the data of
 * stubs/server/portal-data.json (or of the file named by the system property portal.data) in memory,
 * changes them as the app's calls ask and serves them on 127.0.0.1 (system property portal.host).
 * Texts are stored plain and go out HTML-escaped where the app decodes them.
 */
public class PortalServer {

	static final String HOST = System.getProperty("portal.host", "127.0.0.1");
	static final int PAGE = 20, COMMENT_PAGE = 15;
	static final String[] FLAGS = { "Inappropriate Content", "Copyright infringement", "Sexual Content", "Violence", "Spam" };
	/** The video fields that update_video may change; getFields offers the same names. */
	static final String[] FORM_FIELDS = { "title", "description", "tags", "category", "datecreated", "broadcast", "country", "allow_comments" };
	static final String COUNTRIES = "US:United States|GB:United Kingdom|CA:Canada|AU:Australia|NZ:New Zealand|IE:Ireland"
			+ "|IN:India|PK:Pakistan|DE:Germany|FR:France|ES:Spain|IT:Italy|PT:Portugal|NL:Netherlands|BE:Belgium"
			+ "|CH:Switzerland|AT:Austria|SE:Sweden|NO:Norway|DK:Denmark|FI:Finland|PL:Poland|BR:Brazil|MX:Mexico"
			+ "|AR:Argentina|JP:Japan|KR:South Korea|CN:China|ZA:South Africa|EG:Egypt";
	static final Pattern PICTURE = Pattern.compile("/(thumbs|avatars)/(\\d{1,9}|default)(?:-(big|640x480|xmedium|large))?\\.png");
	static final Pattern MEDIA = Pattern.compile("v(\\d{1,9})-(mobile|hq|240|360|480|720)");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String dataPath = System.getProperty("portal.data", "stubs/server/portal-data.json");
	private JSONArray videoCategories, userCategories, users, videos, comments, favorites, playlists, flags;
	private Map<String, byte[]> uploads;
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private String signedIn;

	private PortalServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts the stand-in on the port (0 picks a free one) with the data file loaded. */
	public static PortalServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			PortalServer server = new PortalServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Reloads the data file: every change is undone and nobody is signed in. */
	public synchronized void reset() {
		try {
			JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
			videoCategories = d.getJSONArray("video_categories");
			userCategories = d.getJSONArray("user_categories");
			users = d.getJSONArray("users");
			videos = d.getJSONArray("videos");
			comments = d.getJSONArray("comments");
			favorites = d.getJSONArray("favorites");
			playlists = d.getJSONArray("playlists");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + dataPath + ": " + e.getMessage(), e);
		}
		flags = new JSONArray();
		uploads = new HashMap<String, byte[]>();
		signedIn = null;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal stand-in on " + server.base() + "/");
		Thread.currentThread().join();
	}

	String base() {
		return "http://" + HOST + ":" + getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/thumbs/") || path.startsWith("/avatars/"))
				send(ex, 200, "image/png", picture(path));
			else if (path.startsWith("/files/"))
				send(ex, 200, "video/mp4", file(path.substring("/files/".length())));
			else if (path.equals("/upload"))
				json(ex, upload(type, body));
			else if (path.matches(".*/api/(auth|get|put|search)\\.php")) {
				Map<String, String> p = query(ex.getRequestURI().getRawQuery());
				if (type.startsWith("application/x-www-form-urlencoded"))
					p.putAll(query(new String(body, StandardCharsets.UTF_8)));
				json(ex, api(path.substring(path.lastIndexOf('/') + 1), p));
			}
			else
				send(ex, 404, "text/plain", null);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized Object api(String script, Map<String, String> p) throws JSONException {
		String mode = p.containsKey("mode") ? p.get("mode") : "";
		if (script.equals("auth.php"))
			return auth(mode, p);
		if (script.equals("get.php"))
			return get(mode, p);
		if (script.equals("search.php"))
			return search(p);
		if (signedIn != null)
			return put(mode, p);
		String please = "Please login to continue";
		if (mode.equals("update_video"))
			return new JSONObject().put("error", please);
		return Arrays.asList("addComment", "addPlaylist", "add_playlist_item", "delete_playlist").contains(mode) ? errs(please) : err(please);
	}

	private Object auth(String mode, Map<String, String> p) throws JSONException {
		if (mode.equals("login")) {
			JSONObject u = find(users, "username", p.get("username"));
			if (u == null || !u.optString("password").equals(p.get("password")))
				return new JSONObject().put("status", "failed").put("msg", esc("Invalid username or password"));
			signedIn = u.optString("userid");
			return new JSONObject().put("status", "ok").put("sess_id", Long.toHexString(Double.doubleToLongBits(Math.random())))
					.put("userid", signedIn);
		}
		if (mode.equals("checkAuth")) {
			JSONObject u = find(users, "userid", signedIn);
			return u == null ? err("You are not logged in") : new JSONObject().put("username", u.optString("username")).put("userid", signedIn);
		}
		if (mode.equals("logout")) {
			signedIn = null;
			return msg("Logged out");
		}
		return err("Unknown mode");
	}

	private Object get(String mode, Map<String, String> p) throws JSONException {
		String userid = nonEmpty(p.get("userid")) ? p.get("userid") : signedIn;
		switch (mode) {
		case "getUser": {
			JSONObject u = find(users, "userid", p.get("userid"));
			return u == null ? err("User does not exist") : userOut(u);
		}
		case "getVideos":
			return page(videoList(each(videos), p, false), p, PAGE);
		case "getFavoriteVideos": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : each(favorites))
				if (f.optString("userid").equals(userid))
					list.add(find(videos, "videoid", f.optString("videoid")));
			return page(videoList(list, p, false), p, PAGE);
		}
		case "getPlaylistItems": {
			JSONObject pl = find(playlists, "playlist_id", p.get("playlist_id"));
			if (pl == null)
				return err("Playlist does not exist");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject item : each(pl.optJSONArray("items")))
				list.add(videoOut(find(videos, "videoid", item.optString("videoid"))).put("playlist_item_id", item.optString("playlist_item_id")));
			return page(list, p, PAGE);
		}
		case "getPlaylists": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject pl : each(playlists))
				if (pl.optString("userid").equals(userid))
					list.add(playlistOut(pl));
			return page(sort(sort(list, "playlist_id desc", null), "date_added desc", null), p, PAGE);
		}
		case "getCategories":
			if ("u".equals(p.get("type"))) {
				JSONObject byId = new JSONObject();
				for (JSONObject c : each(userCategories))
					byId.put(c.optString("category_id"), categoryOut(c));
				return byId;
			}
			JSONArray all = new JSONArray();
			for (JSONObject c : each(videoCategories))
				all.put(categoryOut(c));
			return all;
		case "getChannels":
			return page(userList(each(users), p), p, PAGE);
		case "getComments": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : each(comments))
				if (c.optString("type_id").equals(p.get("type_id")))
					list.add(new JSONObject().put("comment_id", c.optString("comment_id")).put("userid", c.optString("userid"))
							.put("username", user(c.optString("userid")).optString("username")).put("comment", esc(c.optString("comment")))
							.put("date_added", c.optString("date_added")));
			return page(sort(sort(list, "comment_id desc", null), "date_added desc", null), p, COMMENT_PAGE);
		}
		case "videoFlagOptions":
			return new JSONArray(Arrays.asList(FLAGS));
		case "getConfigs":
			return new JSONObject().put("file_upload_url", base() + "/upload");
		case "getFields":
			return fields(find(videos, "videoid", p.get("videoid")));
		default:
			return err("Unknown mode");
		}
	}

	private Object search(Map<String, String> p) throws JSONException {
		String q = p.containsKey("query") ? p.get("query").trim().toLowerCase(Locale.ROOT) : "";
		String[] keys = "users".equals(p.get("type")) ? new String[] { "username", "first_name", "last_name" }
				: new String[] { "title", "description", "tags" };
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : each(keys[0].equals("username") ? users : videos))
			for (String k : keys)
				if (o.optString(k).toLowerCase(Locale.ROOT).contains(q)) {
					found.add(o);
					break;
				}
		return page(keys[0].equals("username") ? userList(found, p) : videoList(found, p, true), p, PAGE);
	}

	private Object put(String mode, Map<String, String> p) throws JSONException {
		String me = signedIn;
		switch (mode) {
		case "deleteVideo": {
			final JSONObject v = find(videos, "videoid", p.get("vid"));
			if (v == null)
				return err("Video does not exist");
			if (!v.optString("userid").equals(me))
				return err("You can only delete your own videos");
			final String id = v.optString("videoid");
			removeIf(videos, o -> o == v);
			removeIf(comments, o -> o.optString("type_id").equals(id));
			removeIf(favorites, o -> o.optString("videoid").equals(id));
			for (JSONObject pl : each(playlists))
				removeIf(pl.optJSONArray("items"), o -> o.optString("videoid").equals(id));
			return msg("Video has been deleted");
		}
		case "delete_playlist": {
			final JSONObject pl = ownPlaylist(p.get("playlist_id"));
			if (pl == null)
				return errs("Playlist does not exist");
			removeIf(playlists, o -> o == pl);
			return msgs("Playlist has been deleted");
		}
		case "delete_favorite":
			return removeIf(favorites, o -> o.optString("userid").equals(me) && o.optString("videoid").equals(p.get("videoid"))) > 0
					? msg("Video has been removed from your favourites") : err("This video is not in your favourites");
		case "remove_playlist_item": {
			JSONObject pl = ownPlaylist(p.get("playlist_id"));
			return pl != null && removeIf(pl.optJSONArray("items"), o -> o.optString("playlist_item_id").equals(p.get("playlist_item_id"))) > 0
					? msg("Video has been removed from the playlist") : err("This video is not in the playlist");
		}
		case "rating": {
			JSONObject v = find(videos, "videoid", p.get("id"));
			if (v == null)
				return err("Video does not exist");
			JSONArray raters = v.optJSONArray("rated_users");
			if (raters == null)
				v.put("rated_users", raters = new JSONArray());
			if (contains(raters, me))
				return err("You have already rated this video");
			double r = Math.max(0, Math.min(10, toNumber(p.get("rating"))));
			int n = v.optInt("rated_by");
			v.put("rating", String.format(Locale.US, "%.1f", (v.optDouble("rating", 0) * n + r) / (n + 1))).put("rated_by", String.valueOf(n + 1));
			raters.put(me);
			return msg("Thanks for rating");
		}
		case "add_favorite": {
			JSONObject v = find(videos, "videoid", p.get("videoid"));
			if (v == null)
				return err("Video does not exist");
			for (JSONObject f : each(favorites))
				if (f.optString("userid").equals(me) && f.optString("videoid").equals(v.optString("videoid")))
					return err("This video is already in your favourites");
			favorites.put(new JSONObject().put("userid", me).put("videoid", v.optString("videoid")).put("date_added", now()));
			return msg("Video has been added to your favourites");
		}
		case "flag_object": {
			JSONObject v = find(videos, "videoid", p.get("id"));
			int t = (int) toNumber(p.get("flag_type"));
			if (v == null)
				return err("Video does not exist");
			if (t < 0 || t >= FLAGS.length)
				return err("Please choose a reason");
			for (JSONObject f : each(flags))
				if (f.optString("userid").equals(me) && f.optString("videoid").equals(v.optString("videoid")))
					return err("You have already flagged this video");
			flags.put(new JSONObject().put("userid", me).put("videoid", v.optString("videoid")).put("flag_type", t));
			return new JSONObject().put("success", "yes").put("msg", "Video has been flagged as " + FLAGS[t]);
		}
		case "addComment": {
			JSONObject v = find(videos, "videoid", p.get("obj_id"));
			String text = p.containsKey("comment") ? p.get("comment").trim() : "";
			if (v == null)
				return errs("Video does not exist");
			if (text.isEmpty())
				return errs("Please enter a comment");
			if ("no".equals(v.optString("allow_comments")))
				return errs("Comments are disabled for this video");
			comments.put(new JSONObject().put("comment_id", nextId(comments, "comment_id")).put("type_id", v.optString("videoid"))
					.put("userid", me).put("comment", text).put("date_added", now()));
			return msgs("Comment has been added");
		}
		case "addPlaylist": {
			String name = p.containsKey("name") ? p.get("name").trim() : "";
			if (name.isEmpty())
				return errs("Please enter a playlist name");
			for (JSONObject pl : each(playlists))
				if (pl.optString("userid").equals(me) && pl.optString("playlist_name").equalsIgnoreCase(name))
					return errs("A playlist with this name already exists");
			playlists.put(new JSONObject().put("playlist_id", nextId(playlists, "playlist_id")).put("userid", me)
					.put("playlist_name", name).put("date_added", now()).put("items", new JSONArray()));
			return msgs("Playlist has been created").put("success", "yes");
		}
		case "add_playlist_item": {
			JSONObject pl = ownPlaylist(p.get("playlist_id")), v = find(videos, "videoid", p.get("object_id"));
			if (pl == null || v == null)
				return errs(pl == null ? "Playlist does not exist" : "Video does not exist");
			JSONArray items = pl.optJSONArray("items");
			if (find(items, "videoid", v.optString("videoid")) != null)
				return msgs("This video is already in the playlist");
			JSONArray all = new JSONArray();
			for (JSONObject o : each(playlists))
				for (JSONObject item : each(o.optJSONArray("items")))
					all.put(item);
			items.put(new JSONObject().put("playlist_item_id", nextId(all, "playlist_item_id")).put("videoid", v.optString("videoid")));
			return msgs("Video has been added to the playlist");
		}
		case "insert_video": {
			Date now = new Date();
			String id = nextId(videos, "videoid");
			String dir = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now), file = now.getTime() + "_" + id;
			videos.put(new JSONObject().put("videoid", id).put("title", nonEmpty(p.get("title")) ? p.get("title") : "Untitled")
					.put("description", "").put("tags", "").put("userid", me).put("category", "").put("views", "0").put("rating", "0")
					.put("rated_by", "0").put("featured_date", "").put("date_added", now()).put("duration", "0").put("version", "1")
					.put("hq", "").put("file_name", file).put("file_directory", dir));
			return new JSONObject().put("success", "yes").put("vid", id).put("file_directory", dir).put("file_name", file);
		}
		case "update_video": {
			JSONObject v = find(videos, "videoid", p.get("videoid"));
			String problem = v == null ? "Video does not exist" : !v.optString("userid").equals(me) ? "You can only edit your own videos"
					: p.containsKey("category") && find(videoCategories, "category_id", p.get("category")) == null ? "Please choose a category"
					: p.containsKey("title") && p.get("title").trim().isEmpty() ? "Please enter a title" : null;
			if (problem != null)
				return new JSONObject().put("error", esc(problem));
			for (String k : FORM_FIELDS)
				if (p.containsKey(k))
					v.put(k, p.get(k));
			return msg("Video details have been updated");
		}
		default:
			return err("Unknown mode");
		}
	}

	/** The upload URL: a multipart body whose Filedata becomes the mobile file of the video insert_video made. */
	private synchronized JSONObject upload(String type, byte[] body) throws JSONException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find())
			return err("Expected multipart/form-data");
		Map<String, String> parts = multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + b.group(1));
		JSONObject v = find(videos, "videoid", parts.get("videoid"));
		String name = parts.get("file_name"), data = parts.get("Filedata");
		if (v == null || !v.optString("file_name").equals(name) || data == null)
			return err("Unknown video, file name or file");
		uploads.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
		v.put("version", "1").put("hq", "").remove("resolutions");
		return new JSONObject().put("success", "yes");
	}

	/** Part name to part body (bytes as ISO-8859-1 text) of a multipart body with the given delimiter. */
	static Map<String, String> multipart(String s, String delimiter) {
		Map<String, String> parts = new HashMap<String, String>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		int at = s.indexOf(delimiter);
		while (at >= 0 && !s.startsWith("--", at + delimiter.length())) {
			int start = s.indexOf("\r\n", at) + 2, end = s.indexOf("\r\n" + delimiter, start);
			if (start < 2 || end < 0)
				break;
			String part = s.substring(start, end);
			int split = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
			if (m.find())
				parts.put(m.group(1), part.substring(split + 4));
			at = end + 2;
		}
		return parts;
	}

	private List<JSONObject> videoList(List<JSONObject> raw, Map<String, String> p, boolean search) throws JSONException {
		boolean byUser = !search && nonEmpty(p.get("userid")) && "getVideos".equals(p.get("mode"));
		boolean featured = "yes".equals(p.get("featured"));
		String category = find(videoCategories, "category_id", p.get("category")) != null ? p.get("category") : null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject v : raw)
			if (v != null && (!byUser || v.optString("userid").equals(p.get("userid"))) && (!featured || nonEmpty(v.optString("featured_date")))
					&& (category == null || category.equals(v.optString("category"))))
				list.add(videoOut(v));
		return sort(sort(sort(list, "videoid desc", null), "date_added desc", null), p.get("order"), null);
	}

	private List<JSONObject> userList(List<JSONObject> raw, Map<String, String> p) throws JSONException {
		boolean featured = "yes".equals(p.get("featured"));
		String category = find(userCategories, "category_id", p.get("category")) != null ? p.get("category") : null;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : raw)
			if ((!featured || "yes".equals(u.optString("featured"))) && (category == null || category.equals(u.optString("category"))))
				list.add(userOut(u));
		return sort(list, p.get("order"), "date_added=doj|views=profile_hits|comments_count=total_comments");
	}

	private JSONObject videoOut(JSONObject v) throws JSONException {
		String id = v.optString("videoid"), f = base() + "/files/", featured = v.optString("featured_date");
		JSONObject u = user(v.optString("userid")), media = new JSONObject();
		if (v.optString("version").equals("1")) {
			String name = v.optString("file_name");
			media.put("mobile", f + (name.isEmpty() ? "v" + id + "-mobile" : name) + ".mp4").put("hq", v.optString("hq").isEmpty() ? "" : f + "v" + id + "-hq.mp4");
		} else {
			JSONObject files = new JSONObject();
			for (String r : v.optString("resolutions").split(","))
				files.put(r, new JSONObject().put("file", f + "v" + id + "-" + r + ".mp4"));
			media.put("mobile", f + "v" + id + "-mobile.mp4").put("files", files);
		}
		return new JSONObject().put("videoid", id).put("title", esc(v.optString("title"))).put("description", esc(v.optString("description")))
				.put("tags", esc(v.optString("tags"))).put("username", u.optString("username")).put("userid", v.optString("userid"))
				.put("views", v.optString("views")).put("date_added", v.optString("date_added")).put("duration", v.optString("duration"))
				.put("category", v.optString("category")).put("rating", v.optString("rating")).put("comments_count", count(comments, "type_id", id))
				.put("featured", featured.isEmpty() ? "no" : "yes").put("featured_date", featured)
				.put("broadcast", v.optString("broadcast", "public")).put("datecreated", v.optString("datecreated")).put("videoLink", base() + "/video/" + id)
				.put("thumbs", new JSONObject().put("default", picture("thumbs", id, "")).put("big", picture("thumbs", id, "-big"))
						.put("640x480", picture("thumbs", id, "-640x480")))
				.put("avatars", avatars(u.optString("userid"))).put("first_name", esc(u.optString("first_name"))).put("last_name", esc(u.optString("last_name")))
				.put("profile_hits", u.optString("profile_hits", "0")).put("total_videos", String.valueOf(count(videos, "userid", u.optString("userid"))))
				.put("version", v.optString("version")).put("videos", media);
	}

	private JSONObject userOut(JSONObject u) throws JSONException {
		String id = u.optString("userid");
		return new JSONObject().put("userid", id).put("username", u.optString("username")).put("first_name", esc(u.optString("first_name")))
				.put("last_name", esc(u.optString("last_name"))).put("name", esc(u.optString("name"))).put("email", u.optString("email"))
				.put("total_videos", count(videos, "userid", id)).put("rating", u.optString("rating")).put("avatars", avatars(id))
				.put("profile_hits", u.optString("profile_hits")).put("doj", u.optString("doj")).put("category", u.optString("category"))
				.put("featured", "yes".equals(u.optString("featured")) ? "yes" : "no").put("total_comments", count(comments, "userid", id));
	}

	private JSONObject playlistOut(JSONObject pl) throws JSONException {
		JSONArray items = pl.optJSONArray("items");
		String first = items.length() > 0 ? items.optJSONObject(0).optString("videoid") : "default";
		return new JSONObject().put("playlist_id", pl.optString("playlist_id")).put("playlist_name", esc(pl.optString("playlist_name")))
				.put("total_items", String.valueOf(items.length())).put("date_added", pl.optString("date_added")).put("userid", pl.optString("userid"))
				.put("thumb", picture("thumbs", first, ""));
	}

	private static JSONObject categoryOut(JSONObject c) throws JSONException {
		return new JSONObject().put("category_id", c.optString("category_id")).put("category_name", esc(c.optString("category_name")));
	}

	/** The upload form's groups; values are those of the given video, or the defaults of a new one. */
	private static JSONArray fields(JSONObject v) throws JSONException {
		if (v == null)
			v = new JSONObject();
		JSONArray details = new JSONArray().put(field("textfield", "title", "Video Title").put("value", v.optString("title")))
				.put(field("textarea", "description", "Video Description").put("value", v.optString("description")))
				.put(field("textfield", "tags", "Tags").put("value", v.optString("tags")))
				.put(field("checkbox", "category", "Category")).put(field("textfield", "datecreated", "Date Recorded"));
		JSONArray sharing = new JSONArray().put(choice("radiobutton", "broadcast", "Broadcast", v.optString("broadcast", "public"), "public:Public|private:Private"))
				.put(choice("radiobutton", "country", "Country", v.optString("country"), COUNTRIES))
				.put(choice("dropdown", "allow_comments", "Allow Comments", v.optString("allow_comments", "yes"), "yes:Yes|no:No"));
		return new JSONArray().put(new JSONObject().put("group_name", esc("Video Details")).put("fields", details))
				.put(new JSONObject().put("group_name", esc("Sharing & Privacy")).put("fields", sharing));
	}

	private static JSONObject field(String type, String id, String title) throws JSONException {
		return new JSONObject().put("type", type).put("id", id).put("name", id).put("title", title);
	}

	private static JSONObject choice(String type, String id, String title, String value, String options) throws JSONException {
		JSONArray list = new JSONArray();
		for (String option : options.split("\\|"))
			list.put(new JSONObject().put("value", option.split(":")[0]).put("title", option.split(":")[1]));
		return field(type, id, title).put("value", value).put("options", list);
	}

	private JSONObject avatars(String userid) throws JSONException {
		return new JSONObject().put("medium", picture("avatars", userid, "")).put("xmedium", picture("avatars", userid, "-xmedium"))
				.put("large", picture("avatars", userid, "-large"));
	}

	private String picture(String kind, String id, String size) {
		return base() + "/" + kind + "/" + id + size + ".png";
	}

	/** A solid PNG: thumbnails 4:3 and avatars square, in a colour per id (grey for the default picture). */
	private synchronized byte[] picture(String path) throws IOException {
		Matcher m = PICTURE.matcher(path);
		if (pictures.containsKey(path) || !m.matches())
			return pictures.get(path);
		boolean thumb = m.group(1).equals("thumbs");
		String size = String.valueOf(m.group(3));
		int w = size.equals("640x480") ? 640 : size.equals("big") ? 320 : size.equals("large") ? 150 : size.equals("xmedium") ? 90 : thumb ? 120 : 60;
		int h = thumb ? w * 3 / 4 : w;
		Color c = m.group(2).equals("default") ? Color.GRAY
				: Color.getHSBColor(Integer.parseInt(m.group(2)) * 0.618034f % 1f, thumb ? 0.55f : 0.35f, thumb ? 0.85f : 0.7f);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, c.getRGB());
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		pictures.put(path, out.toByteArray());
		return pictures.get(path);
	}

	/** An uploaded file, or stand-in bytes for a file that a video of the data lists. */
	private synchronized byte[] file(String name) {
		String stem = name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name;
		if (uploads.containsKey(stem))
			return uploads.get(stem);
		Matcher m = MEDIA.matcher(stem);
		return m.matches() && find(videos, "videoid", m.group(1)) != null ? ("stand-in video " + stem + "\n").getBytes(StandardCharsets.UTF_8) : null;
	}

	private JSONObject ownPlaylist(String id) {
		JSONObject pl = find(playlists, "playlist_id", id);
		return pl != null && pl.optString("userid").equals(signedIn) ? pl : null;
	}

	private JSONObject user(String id) {
		JSONObject u = find(users, "userid", id);
		return u == null ? new JSONObject() : u;
	}

	/** Stable sort by "field [asc|desc]" (desc when not said); numbers compare as numbers. aliases: "from=to|...". */
	static List<JSONObject> sort(List<JSONObject> list, String order, String aliases) {
		String[] o = order == null ? new String[0] : order.trim().split("\\s+");
		if (o.length == 0 || o[0].isEmpty())
			return list;
		String key = o[0];
		for (String alias : aliases == null ? new String[0] : aliases.split("\\|"))
			if (alias.startsWith(key + "="))
				key = alias.substring(key.length() + 1);
		final String field = key;
		final int sign = o.length > 1 && o[1].equalsIgnoreCase("asc") ? 1 : -1;
		Collections.sort(list, (a, b) -> {
			String x = a.optString(field), y = b.optString(field);
			try {
				return sign * Double.compare(Double.parseDouble(x), Double.parseDouble(y));
			} catch (NumberFormatException e) {
				return sign * x.compareTo(y);
			}
		});
		return list;
	}

	static JSONArray page(List<JSONObject> list, Map<String, String> p, int size) {
		int page = Math.max(1, (int) toNumber(p.containsKey("page") ? p.get("page") : "1"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
			out.put(list.get(i));
		return out;
	}

	static List<JSONObject> each(JSONArray a) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	static JSONObject find(JSONArray a, String key, String value) {
		for (JSONObject o : each(a))
			if (value != null && value.equals(o.optString(key)))
				return o;
		return null;
	}

	static int count(JSONArray a, String key, String value) {
		int n = 0;
		for (JSONObject o : each(a))
			if (o.optString(key).equals(value))
				n++;
		return n;
	}

	static int removeIf(JSONArray a, Predicate<JSONObject> test) {
		int n = 0;
		for (int i = a.length() - 1; i >= 0; i--)
			if (test.test(a.optJSONObject(i))) {
				a.remove(i);
				n++;
			}
		return n;
	}

	static boolean contains(JSONArray a, String value) {
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(value))
				return true;
		return false;
	}

	static String nextId(JSONArray a, String key) {
		int max = 0;
		for (JSONObject o : each(a))
			max = Math.max(max, o.optInt(key));
		return String.valueOf(max + 1);
	}

	static double toNumber(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static boolean nonEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static JSONObject msg(String text) throws JSONException {
		return new JSONObject().put("msg", esc(text));
	}

	static JSONObject err(String text) throws JSONException {
		return new JSONObject().put("err", esc(text));
	}

	static JSONObject msgs(String text) throws JSONException {
		return new JSONObject().put("msg", new JSONArray().put(esc(text)));
	}

	static JSONObject errs(String text) throws JSONException {
		return new JSONObject().put("err", new JSONArray().put(esc(text)));
	}

	/** Query or form text to a map; '+' and %XX are decoded, and a later key wins. */
	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (body == null) {
			code = 404;
			type = "text/plain";
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
