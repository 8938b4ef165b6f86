/*
 * Holds a user profile read from a JSON object. initWithJsonObject fills the fields, splits the
 * avatar sizes and derives a display name, then returns the instance it was called on. One static
 * instance is created when the class loads and is handed out by getInstance. isUserLogin checks
 * that shared instance, so filling getInstance() changes the login state for every caller, while
 * new User() builds an unrelated profile.
 */
package com.web.tv.classes;

import com.web.tv.CB.CB_Functions;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	String		UserId;
	String		UserName;
	String		FirstName;
	String		LastName;
	int			ProfileHits;
	int			TotalVideos;
	String		Rating;
	String		Avators;
	String		Name;
	String		Email;
	String		DisplayName;
	String		large;
	String		medium;
	String		xmedium;
	String		sessionId;
	/**
	 * It is private and assigned only here, so getInstance never returns null and all callers
	 * share one mutable object.
	 */
	private static User	singleton		= new User();

	public static User getInstance() {
		return singleton;
	}

	/**
	 * This reads the shared singleton whatever the receiver is. Any non-null user id counts as
	 * logged in, including the empty string that optString yields for a missing "userid".
	 */
	public boolean isUserLogin() {
		if (singleton != null && singleton.getUserId() != null)
			return true;
		else
			return false;

	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		this.UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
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

	public String getRating() {
		return Rating;
	}

	public void setRating(String rating) {
		this.Rating = rating;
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

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Fills this instance and returns it. A JSONException, such as one from reparsing the avatars
	 * text, is printed and swallowed, and the partly filled instance is still returned.
	 */
	public User initWithJsonObject(JSONObject jObj) {
		try {
			this.setUserId(jObj.optString("userid"));
			this.setUserName(jObj.optString("username"));
			this.setFirstName(CB_Functions.DecodeString(jObj.optString("first_name")));
			this.setLastName(CB_Functions.DecodeString(jObj.optString("last_name")));
			// A missing or non-numeric "total_videos" reads as 0, as "profile_hits" does.
			this.setTotalVideos(jObj.optInt("total_videos"));
			this.setRating(jObj.optString("rating"));
			this.setProfileHits(jObj.optInt("profile_hits"));
			// The raw avatars value is stored as text first so the branch below can parse it again
			// as an object.
			this.setAvators(jObj.optString("avatars"));
			// Only a JSON object in "avatars" gives the picture sizes; anything else falls back to
			// "avatar".
			if (jObj.optJSONObject("avatars") != null) {
				// This reparses the text that optString made from the nested object, so
				// {"medium":"m.jpg","large":"l.jpg"} gives medium m.jpg, large l.jpg and an empty
				// xmedium.
				JSONObject avator = new JSONObject(
						this.getAvators());
				this.setMedium(avator.optString("medium"));
				this.setXmedium(avator.optString("xmedium"));
				this.setLarge(avator.optString("large"));
				this.setAvators(jObj.optString(""));
			}
			else {
				// In this branch medium, xmedium and large are not touched, so on a reused
				// instance such as the singleton they keep values from an earlier profile.
				this.setAvators(jObj.optString("avatar"));
			}
			this.setName(CB_Functions.DecodeString(jObj.optString("name")));
			this.setEmail(jObj.optString("email"));
			// Prefer the full name, then first + last name, then the user name
			if (this.getName().length() > 0 && !this.getName().equalsIgnoreCase("null")) {
				this.setDisplayName(this.getName());
			}
			else {
				// Only the name and the first name are checked against "null". First "Ann" with
				// last "" gives "Ann " with a trailing space, and last "null" gives "Ann null".
				if (this.getFirstName().length() > 0 && !this.getFirstName().equalsIgnoreCase("null")) {
					this.setDisplayName(this.getFirstName() + " " + this.getLastName());
				}
				else {
					this.setDisplayName(this.getUserName());
				}
			}
		} catch (JSONException e) {
			System.out.println("Json Exception :" + e.getMessage());
		}
		return this;
	}
}
