/*
 * Shows a mixed list of objects as rows, choosing each row's view by the item's runtime type.
 * Field items are returned as they are, radio-group items are shown through a new bold title view
 * built from their data, and text views are styled in place before being returned. Any other item
 * gets the recycled view or an empty placeholder, so it takes a row without content.
 */
package com.web.tv.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.web.tv.CB.CB_RadioGroup;
import com.web.tv.CB.CB_TextField;
import com.web.tv.CB.CB_TextView;

import java.util.ArrayList;

public class LazyAdapterGroup extends BaseAdapter {

	/**
	 * Used only as the context for views this adapter creates itself.
	 */
	private Activity activity;
	/**
	 * Holds views and radio groups side by side; most entries are returned as the row itself, so
	 * the list owns and re-displays those same objects.
	 */
	private ArrayList<Object> data;

	public LazyAdapterGroup(Activity a, ArrayList<Object> d) {
		activity = a;
		data = d;

	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView for every matched type, because each row either is the stored object or
	 * is built fresh.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View result = null;

		Object obj = data.get(position);

		// Types are tested in this order, so an item matching an earlier type never reaches a
		// later branch.
		if (obj instanceof CB_TextField) {

			result = (CB_TextField) obj;

		} else if (obj instanceof CB_RadioGroup) {

			// A new title view is built on every call, copying title, type, name and field id so
			// the row carries the group's identity.
			CB_TextView textview = new CB_TextView(activity);
			textview.setTitle(((CB_RadioGroup) obj).getTitle());
			textview.setType(((CB_RadioGroup) obj).getType());
			textview.setName(((CB_RadioGroup) obj).getName());
			textview.setFieldId(((CB_RadioGroup) obj).getFieldId());
			textview.setText(((CB_RadioGroup) obj).getTitle());
			textview.setMinHeight(60);
			textview.setTextSize(17);
			textview.setTypeface(Typeface.DEFAULT_BOLD);
			textview.setPadding(15, 5, 0, 5);
			textview.setGravity(Gravity.CENTER_VERTICAL);
			result = textview;

		} else if (obj instanceof CB_TextView) {
			// Styling is applied to the stored item itself, so it is repeated on each display and
			// any changes stay on the object in the list.
			CB_TextView textview = (CB_TextView) obj;
			textview.setText(textview.getTitle());
			textview.setTextSize(17);
			textview.setMinHeight(60);
			textview.setGravity(Gravity.CENTER_VERTICAL);
			textview.setTypeface(Typeface.DEFAULT_BOLD);
			textview.setTextColor(Color.BLACK);
			textview.setPadding(15, 5, 0, 5);
			result = textview;

		} else if (obj instanceof TextView) {

			// Declared final so the anonymous touch listener below can change this view's
			// background.
			final TextView textview = (TextView) obj;
			textview.setGravity(Gravity.CENTER_HORIZONTAL);
			textview.setFocusableInTouchMode(false);
			textview.setTypeface(Typeface.DEFAULT_BOLD);
			result = textview;
			// Down sets the pressed grey, up and cancel clear it. Returning false leaves the touch
			// event to the view's other handlers.
			textview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textview.setBackgroundColor(Color.parseColor("#E9E9E9"));
						break;
					case MotionEvent.ACTION_UP:
						textview.setBackgroundColor(Color.TRANSPARENT);
						break;
					case MotionEvent.ACTION_CANCEL:
						textview.setBackgroundColor(Color.TRANSPARENT);
						break;
					}
					return false;
				}
			});
			textview.setTextColor(Color.BLACK);
			textview.setHeight(50);
			textview.setTextSize(20);

		} else {
			// Unknown item types reuse the recycled view when one is given, otherwise a bare View
			// of zero content.
			result = convertView;
			if (result == null)
				result = new View(activity);
		}

		return result;
	}

}
