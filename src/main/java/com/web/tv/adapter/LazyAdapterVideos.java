/*
 * Turns a list of videos into list rows, inflating the video row layout for each position. Each
 * row shows title, uploader, comma-separated view count, relative date and formatted duration,
 * plus an HD badge only for HD videos. The low-quality image URL is handed to the ImageLoader for
 * the thumbnail.
 */
package com.web.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.Videos;
import com.web.tv.classes.Video;
import com.web.tv.thumb.ImageLoader;

import java.util.ArrayList;

public class LazyAdapterVideos extends BaseAdapter {

	private Activity activity;
	private ArrayList<Video> data;
	/**
	 * Static and shared by all instances; each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterVideos(Activity a, ArrayList<Video> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the video.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row every call rather than reusing convertView.
		View vi = inflater.inflate(R.layout.custom_layout_video, null);
		ImageView image = (ImageView) vi.findViewById(R.id.thumb);
		TextView title = (TextView) vi.findViewById(R.id.Title);
		TextView name = (TextView) vi.findViewById(R.id.Name);
		TextView vieww = (TextView) vi.findViewById(R.id.View);
		TextView date = (TextView) vi.findViewById(R.id.Date);
		TextView duration = (TextView) vi.findViewById(R.id.durationa);
		TextView hd = (TextView) vi.findViewById(R.id.HD);

		title.setText(data.get(position).getTitle());
		name.setText("By " + data.get(position).getDisplayName());
		// The view count is stored as a string and parsed here, so a value that is not a plain
		// integer throws NumberFormatException and fails the row.
		vieww.setText(CB_Functions.CommaSepratedView(Integer.parseInt(data
				.get(position).getViews())));
		date.setText(CB_Functions.TimeAgo(data.get(position).getDateAdded()));
		// The duration is cast to int before formatting, dropping any fractional part.
		duration.setText(CB_Functions.VideoDuration((int) data.get(position)
				.getDuration()));
		if (data.get(position).isHD()) {
			// Uses the shared font held statically by Videos, which must already be set when rows
			// are drawn.
			hd.setTypeface(Videos.font, Typeface.BOLD);
			hd.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the badge takes no space on non-HD rows.
			hd.setVisibility(View.GONE);
		}
		imageLoader.DisplayImage(data.get(position).getLow(), image);
		return vi;
	}
}
