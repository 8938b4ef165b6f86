/*
 * Turns a list of playlists into list rows, inflating the playlist row layout for each position
 * and filling its thumbnail, name, item count and relative date. Thumbnails are handed to the
 * ImageLoader, which sets them on the row's image view.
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
import com.web.tv.classes.Playlist;
import com.web.tv.thumb.ImageLoader;

import java.util.ArrayList;

public class LazyAdapterPlaylist extends BaseAdapter {

	private Activity activity;
	private ArrayList<Playlist> data;
	/**
	 * Static, so every adapter instance shares it and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterPlaylist(Activity a, ArrayList<Playlist> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built from the application context, so the loader does not hold the activity itself.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the playlist.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused.
		View vi = inflater.inflate(R.layout.custom_layout_playlist, null);
		ImageView image = (ImageView) vi.findViewById(R.id.Pthumb);
		TextView TitleName = (TextView) vi.findViewById(R.id.playName);
		TextView TotalItems =  (TextView) vi.findViewById(R.id.Totalplay);
		TextView Date = (TextView) vi.findViewById(R.id.playDate);
		imageLoader
				.DisplayImage(data.get(position).getThumb(), image);
		TitleName.setText(data.get(position).getName());
		// The count is followed by a fixed suffix, e.g. 3 items shows as "3 Item".
		TotalItems.setText(data.get(position).getTotalItems() + " Item");
		// The date is shown as relative time computed by CB_Functions.TimeAgo.
		Date.setText(CB_Functions.TimeAgo(data.get(position).getDateAdded()));
		return vi;
	}

}
