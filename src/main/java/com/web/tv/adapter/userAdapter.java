/*
 * Shows one video and its uploader as a fixed list of three rows: title, views and date at
 * position 0, the user's name, profile hits, video count and image at position 1, and the
 * description at position 2. Each position is its own view type, so the list recycles a row only
 * into the same position and its layout. Every looked-up child is null-checked, so a layout
 * lacking a field just leaves it unset.
 */
package com.web.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.classes.User;
import com.web.tv.classes.Video;
import com.web.tv.thumb.ImageLoader;

public class userAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * The single video whose details fill rows 0 and 2.
	 */
	private Video data;
	/**
	 * The uploader whose details fill row 1.
	 */
	private User user;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public userAdapter(Activity a, Video d, User u) {
		activity = a;
		data = d;
		user = u;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		// Always three rows, whatever the data.
		return 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 3;
	}

	public int getItemViewType(int position) {
		// Position doubles as view type; positions 0 to 2 stay below the type count of 3 declared
		// above.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Each position uses its own layout and view type, so a recycled view comes from the same
		// position's layout.
		if (position == 0) {
			// Inflates only when nothing was recycled; otherwise the recycled row of this type is
			// refilled.
			if (convertView == null)
				vi = inflater.inflate(R.layout.video_title, null);
			TextView title = (TextView) vi.findViewById(R.id.title);
			TextView view = (TextView) vi.findViewById(R.id.views);
			TextView date = (TextView) vi.findViewById(R.id.Date);
			if (title != null)
				title.setText(data.getTitle());
			// The views string is parsed to an int, so a non-numeric value throws
			// NumberFormatException.
			if (view != null)
				view.setText(CB_Functions.CommaSepratedView(Integer
						.parseInt(data.getViews())));
			if (date != null)
				date.setText(CB_Functions.TimeAgo(data.getDateAdded()));
		} else if (position == 1) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.user_detail, null);
			TextView userdetail = (TextView) vi.findViewById(R.id.user_detail);
			TextView userview = (TextView) vi.findViewById(R.id.user_view);
			TextView uservideo = (TextView) vi.findViewById(R.id.user_video);
			ImageView image = (ImageView) vi.findViewById(R.id.userimage);

			if (userdetail != null)
				userdetail.setText(user.getDisplayName());
			if (userview != null)
				userview.setText(CB_Functions.CommaSepratedView(user
						.getProfileHits()));
			if (uservideo != null)
				uservideo.setText(CB_Functions.CommaSepratedVideo(user
						.getTotalVideos()));
			// The user's image URL goes to the ImageLoader, which sets it on the image view.
			if (image != null)
				imageLoader.DisplayImage(user.getXmedium(), image);

		} else if (position == 2) {
			if (convertView == null)
				vi = inflater.inflate(R.layout.video_des, null);
			// Position 2 has only the description to fill.
			TextView des = (TextView) vi.findViewById(R.id.des);
			if (des != null)
				des.setText(data.getDescription());
		}
		return vi;
	}
}
