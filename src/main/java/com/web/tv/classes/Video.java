/*
 * Holds one video and its uploader read from a JSON object. initWithJsonObject fills the fields,
 * parses nested JSON texts for thumbnails, avatars and playback links, and returns the same
 * instance. The version field picks the shape of the playback links: either mobile and hq links,
 * or per-resolution files gathered into resolutionMap under keys like resolution360. isHD is
 * worked out during parsing. fileName, fileDirectory and map are never touched by parsing and are
 * set only through their setters.
 */
package com.web.tv.classes;

import com.web.tv.CB.CB_Functions;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Serializable {

	String		id;
	String		Title;
	String		UserName;
	String		Views;
	String		DateAdded;
	String		VideoUrl;
	String		mobileVideo;
	String		files;
	String		version;
	String		hqVideo;
	String		Uri;
	double		Duration;
	String		Thumbs;
	String		low;
	String		big;
	String		high;
	String		UserID;
	String		Description;
	String		videoLink;
	String		FirstName;
	String		LastName;
	int			ProfileHits;
	int			TotalVideos;
	String		Avators;
	String		large;
	String		medium;
	String		xmedium;
	String		DisplayName;
	String		playlistItemId;
	boolean		isHD;
	/**
	 * Created with the object and filled in place by initWithJsonObject. Parsing twice on one
	 * instance keeps any keys from the first pass that the second does not overwrite.
	 */
	HashMap<String, String>		resolutionMap	= new HashMap<String, String>();
	String		fileName;
	String		fileDirectory;
	/**
	 * This field is public and has no initial value, so it is null until setMap assigns it.
	 */
	public HashMap<String, String> map;

	public boolean isHD() {
		return isHD;
	}

	public void setHD(boolean isHD) {
		this.isHD = isHD;
	}

	public String getFiles() {
		return files;
	}
	
	

	
	public HashMap<String, String> getResolutionMap() {
		return resolutionMap;
	}

	public void setResolutionMap(HashMap<String, String> resolutionMap) {
		this.resolutionMap = resolutionMap;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}

	public String getFileDirectory() {
		return fileDirectory;
	}

	public void setFileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUri() {
		return Uri;
	}

	public void setUri(String uri) {
		Uri = uri;
	}

	public String getHqVideo() {
		return hqVideo;
	}

	public void setHqVideo(String hqVideo) {
		this.hqVideo = hqVideo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getViews() {
		return Views;
	}

	public void setViews(String views) {
		Views = views;
	}

	public double getDuration() {
		return Duration;
	}

	public void setDuration(double duration) {
		Duration = duration;
	}

	public String getDateAdded() {
		return DateAdded;
	}

	public void setDateAdded(String dateAdded) {
		DateAdded = dateAdded;
	}

	public String getThumbs() {
		return Thumbs;
	}

	public void setThumbs(String thumbs) {
		Thumbs = thumbs;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		VideoUrl = videoUrl;
	}

	public String getMobileVideo() {
		return mobileVideo;
	}

	public void setMobileVideo(String mobileVideo) {
		this.mobileVideo = mobileVideo;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		this.LastName = lastName;
	}

	public int getProfileHits() {
		return ProfileHits;
	}

	public void setProfileHits(int profileHits) {
		this.ProfileHits = profileHits;
	}

	public int getTotalVideos() {
		return TotalVideos;
	}

	public void setTotalVideos(int totalVideos) {
		this.TotalVideos = totalVideos;
	}

	public String getAvators() {
		return Avators;
	}

	public void setAvators(String avators) {
		this.Avators = avators;
	}

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getXmedium() {
		return xmedium;
	}

	public void setXmedium(String xmedium) {
		this.xmedium = xmedium;
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}

	public String getPlaylistItemId() {
		return playlistItemId;
	}

	public void setPlaylistItemId(String playlistItemId) {
		this.playlistItemId = playlistItemId;
	}

	/**
	 * Fills this instance and returns it. A JSONException, for instance when "thumbs" or "videos"
	 * is missing or is not an object, is printed and swallowed. Every field after the failing step
	 * then keeps its earlier or default value.
	 */
	public Video initWithJsonObject(JSONObject jObj) {
		try {
			this.setId(jObj.optString("videoid"));
			this.setTitle(CB_Functions.DecodeString(jObj.optString("title")));
			this.setDescription(CB_Functions.DecodeString(jObj.optString("description")));
			this.setUserName(jObj.optString("username"));
			this.setViews(jObj.optString("views"));
			// optString turns a missing "views" into an empty string, and that is stored as "0".
			if (this.getViews().equals("")) {
				this.setViews("0");
			}
			this.setDateAdded(jObj.optString("date_added"));
			if (jObj.optString("duration").length() > 0) {
				// "125.5" gives 125.5 and a missing key gives 0.0. Non-numeric text makes
				// parseDouble throw NumberFormatException, and the JSONException catch below does
				// not catch that.
				this.setDuration(Double.parseDouble(jObj.optString("duration")));
			}
			else {
				this.setDuration(0.0);
			}
			this.setUserID(jObj.optString("userid"));
			this.setThumbs(jObj.optString("thumbs"));
			// The thumbs text is parsed as its own object, where "default" fills low, "big" fills
			// big and "640x480" fills high, each empty when absent.
			JSONObject thumbsObj = new JSONObject(this.getThumbs());
			this.setLow(thumbsObj.optString("default"));
			this.setBig(thumbsObj.optString("big"));
			this.setHigh(thumbsObj.optString("640x480"));
			this.setVideoLink(jObj.optString("videoLink"));
			this.setAvators(jObj.optString("avatars"));
			// Same avatar handling as in User: only a nested object supplies the three sizes, and
			// otherwise the singular "avatar" key is used.
			if (jObj.optJSONObject("avatars") != null) {
				JSONObject avatarsObj = new JSONObject(this.getAvators());
				this.setMedium(avatarsObj.optString("medium"));
				this.setXmedium(avatarsObj.optString("xmedium"));
				this.setLarge(avatarsObj.optString("large"));
				this.setAvators(jObj.optString(""));
			}
			else {
				this.setAvators(jObj.optString("avatar"));
			}
			// total_videos is read only when profile_hits is present (a missing one reads as 0);
			// profile_hits must then be numeric, or NumberFormatException escapes.
			if (jObj.optString("profile_hits").length() > 0) {
				this.setProfileHits(Integer.parseInt(jObj.optString("profile_hits")));
				this.setTotalVideos(jObj.optInt("total_videos"));
			}
			else {
				this.setProfileHits(0);
				this.setTotalVideos(0);
			}
			this.setFirstName(CB_Functions.DecodeString(jObj.optString("first_name")));
			this.setLastName(CB_Functions.DecodeString(jObj.optString("last_name")));
			// Unlike User, the text "null" is not filtered out here. First "Ann" with no last name
			// gives "Ann", and an empty first name falls back to the user name.
			if (this.getFirstName().length() > 0) {
				if (this.getLastName().length() > 0) {
					this.setDisplayName(this.getFirstName() + " " + this.getLastName());
				}
				else {
					this.setDisplayName(this.getFirstName());
				}
			}
			else {
				this.setDisplayName(this.getUserName());
			}
			this.setPlaylistItemId(jObj.optString("playlist_item_id"));
			this.setVersion(jObj.optString("version"));
			// Version "1" carries mobile and hq links; other versions list files per resolution
			if (this.getVersion().equals("1")) {
				this.setVideoUrl(jObj.optString("videos"));
				JSONObject videoUrlObj = new JSONObject(this.getVideoUrl());
				this.setMobileVideo(videoUrlObj.optString("mobile"));
				this.setHqVideo(videoUrlObj.optString("hq"));
				// An empty hq link leaves isHD as it was, which is false on a fresh object.
				if (!this.getHqVideo().isEmpty())
					this.setHD(true);
			}
			else {
				// isHD is cleared first so that only a 720 entry below can set it.
				this.setHD(false);
				this.setVideoUrl(jObj.optString("videos"));
				JSONObject videoUrlObj = new JSONObject(this.getVideoUrl());
				this.setMobileVideo(videoUrlObj.optString("mobile"));
				this.setFiles(videoUrlObj.optString("files"));

				// files is itself an object keyed by height, and each entry is an object whose
				// "file" value is stored. For example, {"360":{"file":"a.mp4"}} maps resolution360
				// to a.mp4.
				if (!this.getFiles().isEmpty()) {
					JSONObject filesObj = new JSONObject(getFiles());
					// An entry that is present but is not a JSON object makes the constructor
					// throw, and parsing stops there.
					if (!filesObj.optString("240").isEmpty()) {
						JSONObject jsonObject240 = new JSONObject(filesObj.optString("240"));
						resolutionMap.put("resolution240", jsonObject240.optString("file"));
					}
					
					if (!filesObj.optString("360").isEmpty()) {
						JSONObject jsonObject360 = new JSONObject(filesObj.optString("360"));
						
						resolutionMap.put("resolution360", jsonObject360.optString("file"));
						
					}
					if (!filesObj.optString("480").isEmpty()) {
						JSONObject jsonObject480 = new JSONObject(filesObj.optString("480"));
						
						resolutionMap.put("resolution480", jsonObject480.optString("file"));
						
					}
					// In this branch only a 720 entry marks the video as HD, and its file is
					// stored under resolution720.
					if (!filesObj.optString("720").isEmpty()) {
						this.setHD(true);
						JSONObject jsonObject720 = new JSONObject(filesObj.optString("720"));
						resolutionMap.put("resolution720", jsonObject720.optString("file"));
					}
					
				}
				this.setResolutionMap(resolutionMap);
			}

		} catch (JSONException e) {
			System.out.println("Json Exception :" + e.getMessage());
		}
		return this;
	}

}
