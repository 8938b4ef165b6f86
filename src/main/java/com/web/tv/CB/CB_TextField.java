package com.web.tv.CB;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * An upload form text field (textfield, textarea or password). It is its own list row: the hint
 * names the field and the typed text is its value.
 */
public class CB_TextField extends EditText {

	private String name;
	private String fieldId;

	public CB_TextField(Context context) {
		super(context);
	}

	/** Fills this field from one getFields field and returns it. */
	public CB_TextField initWithJsonObject(JSONObject field) {
		name = field.optString("name");
		fieldId = field.optString("id");
		setHint(CB_Functions.DecodeString(field.optString("title")));
		setText(field.isNull("value") ? "" : CB_Functions.DecodeString(field.optString("value")));
		String type = field.optString("type");
		if (type.equals("password")) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (type.equals("textarea")) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			setMinLines(3);
		} else {
			setSingleLine(true);
		}
		setTextColor(Color.BLACK);
		setHintTextColor(Color.GRAY);
		return this;
	}

	/** The form field name the value is posted under. */
	public String getName() {
		return name;
	}

	public String getFieldId() {
		return fieldId;
	}
}
