/*
 * Holds one comment's user name, text and posting time, read from a JSON object.
 */
package com.web.tv.classes;

import com.web.tv.CB.CB_Functions;

import org.json.JSONObject;

public class Comment {

	String	UserName;
	String	Comment;
	String	DateAdded;

	public String getUserName() {
		return UserName;
	}

	public String getComment() {
		return Comment;
	}

	public String getDateAdded() {
		return DateAdded;
	}

	/**
	 * Only the comment text is HTML-decoded; date_added stays as raw text for TimeAgo.
	 */
	public Comment initWithJsonObject(JSONObject jObj) {
		this.UserName = jObj.optString("username");
		this.Comment = CB_Functions.DecodeString(jObj.optString("comment"));
		this.DateAdded = jObj.optString("date_added");
		return this;
	}
}
