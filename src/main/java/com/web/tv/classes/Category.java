/*
 * Holds one category's id and its display name, read from a JSON object in which only the name is
 * HTML-decoded.
 */
package com.web.tv.classes;

import com.web.tv.CB.CB_Functions;

import org.json.JSONObject;

public class Category {

	public String	categoryid;
	String			categoryname;

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public Category initWithJsonObject(JSONObject jObj) {
		this.setCategoryid(jObj.optString("category_id"));
		// An escaped name such as "News &amp; Sport" becomes "News & Sport". A missing key gives
		// "".
		this.setCategoryname(CB_Functions.DecodeString(jObj.optString("category_name")));
		return this;
	}
}
