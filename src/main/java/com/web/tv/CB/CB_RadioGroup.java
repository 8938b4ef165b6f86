package com.web.tv.CB;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An upload form choice (radiobutton or dropdown): one RadioButton per option, each carrying its
 * option's value as its tag. Shown in a dialog, so the buttons get dark text.
 */
public class CB_RadioGroup extends RadioGroup {

	private String title;
	private String type;
	private String name;
	private String fieldId;

	public CB_RadioGroup(Context context) {
		super(context);
	}

	/** Fills this group from one getFields field, checks its current value and returns it. */
	public CB_RadioGroup initWithJsonObject(JSONObject field) {
		title = CB_Functions.DecodeString(field.optString("title"));
		type = field.optString("type");
		name = field.optString("name");
		fieldId = field.optString("id");
		JSONArray options = field.optJSONArray("options");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject option = options.optJSONObject(i);
			if (option == null)
				continue;
			RadioButton button = new RadioButton(getContext());
			button.setText(CB_Functions.DecodeString(option.optString("title")));
			button.setTag(option.optString("value"));
			button.setTextColor(Color.BLACK);
			// The group gives the button an id when it is added.
			addView(button);
		}
		setCheckedValue(field.optString("value"));
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	/** The form field name the value is posted under. */
	public String getName() {
		return name;
	}

	public String getFieldId() {
		return fieldId;
	}

	/** The checked option's value, or null when none is checked. */
	public String getCheckedValue() {
		int id = getCheckedRadioButtonId();
		if (id == View.NO_ID)
			return null;
		View button = findViewById(id);
		return button == null ? null : (String) button.getTag();
	}

	/** Checks the option with this value; another value leaves the group as it is. */
	public void setCheckedValue(String value) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton && child.getTag() != null && child.getTag().equals(value)) {
				check(child.getId());
				return;
			}
		}
	}
}
