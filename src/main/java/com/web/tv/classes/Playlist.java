/*
 * Holds one playlist read from a JSON object. initWithJsonObject fills every field and returns the
 * same instance, so it can be chained after new Playlist().
 */
package com.web.tv.classes;

import android.util.Log;

import com.web.tv.CB.CB_Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist{

	String	Id;
	String	Name;
	String	TotalItems;
	String	DateAdded;
	String	Thumb;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTotalItems() {
		return TotalItems;
	}

	public void setTotalItems(String totalItems) {
		TotalItems = totalItems;
	}

	public String getDateAdded() {
		return DateAdded;
	}

	public void setDateAdded(String dateAdded) {
		DateAdded = dateAdded;
	}

	public String getThumb() {
		return Thumb;
	}

	public void setThumb(String thumb) {
		Thumb = thumb;
	}

	/**
	 * The other keys go through optString and become an empty string when absent, but "thumb" is
	 * read with get, so a missing "thumb" throws JSONException to the caller.
	 */
	public Playlist initWithJsonObject(JSONObject jObj) throws JSONException {
		this.setId(jObj.optString("playlist_id"));
		this.setName(CB_Functions.DecodeString(jObj.optString("playlist_name")));
		this.setTotalItems(jObj.optString("total_items"));
		this.setDateAdded(jObj.optString("date_added"));
		// "thumb" may be an array of thumbnails or a single string
		Object object = jObj.get("thumb");
		if(object instanceof JSONArray){
			// Only the first entry is kept, and an empty array makes getString throw
			// JSONException.
			this.setThumb(((JSONArray) object).getString(0));
		}
		else if(object instanceof String){
			this.setThumb((String) object);
		}
		else{
			// A number, a nested object or a JSON null in "thumb" all leave the thumbnail empty.
			this.setThumb("");
		}
		Log.i("testing","" + getThumb());
		return this;
	}

}
