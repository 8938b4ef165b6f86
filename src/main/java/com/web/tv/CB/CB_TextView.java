package com.web.tv.CB;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * An upload form row that is picked rather than typed: the category (type checkbox) and the
 * recording date. It shows its title; the picked value, when there is one, is what is posted.
 * Also the header row of a radio group.
 */
public class CB_TextView extends TextView {

	private String title;
	private String type;
	private String name;
	private String fieldId;
	private Object selectedValue;

	public CB_TextView(Context context) {
		super(context);
	}

	/** Fills this row from one getFields field and returns it. */
	public CB_TextView initWithJsonObject(JSONObject field) {
		title = CB_Functions.DecodeString(field.optString("title"));
		type = field.optString("type");
		name = field.optString("name");
		fieldId = field.optString("id");
		// A current value is kept, so it is posted again unless another is picked.
		String value = field.isNull("value") ? "" : field.optString("value");
		if (value.length() > 0)
			selectedValue = value;
		setText(title);
		setTextColor(Color.BLACK);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The form field name the value is posted under. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public Object getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(Object selectedValue) {
		this.selectedValue = selectedValue;
	}
}
