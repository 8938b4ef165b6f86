/*
 * Adapts a list of Comment objects to rows of custom_layout_comment. Each row shows the
 * commenter's user name, the decoded comment text and the time since posting as
 * CB_Functions.TimeAgo phrases it.
 */
package com.web.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.classes.Comment;

import java.util.ArrayList;

/**
 * Lists Comment rows with the commenter's name, the comment and the time since it was posted.
 */
public class LazyAdapterComment extends BaseAdapter {

	private Activity activity;
	private ArrayList<Comment> data;
	/**
	 * Static, so it is shared by every instance; each constructor sets it again from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;

	public LazyAdapterComment(Activity a, ArrayList<Comment> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Comment; a caller that needs the Comment reads it
		// from the list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not used.
		View vi = inflater.inflate(R.layout.custom_layout_comment, null);
		TextView name = (TextView) vi.findViewById(R.id.commentuser);
		TextView text = (TextView) vi.findViewById(R.id.commenttext);
		TextView date = (TextView) vi.findViewById(R.id.commentdate);

		Comment comment = data.get(position);
		name.setText(comment.getUserName());
		text.setText(comment.getComment());
		// A comment posted 90 seconds ago gives 90 / 60 = 1, so "1 minute ago". Text that does not
		// parse is shown unchanged.
		date.setText(CB_Functions.TimeAgo(comment.getDateAdded()));
		return vi;
	}
}
