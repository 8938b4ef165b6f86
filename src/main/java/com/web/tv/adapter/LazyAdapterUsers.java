/*
 * Adapts a list of User objects to rows of custom_layout_user. Each row holds an avatar that
 * ImageLoader fetches in the background, the display name, and the profile hits and video total
 * formatted with thousands separators.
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
import com.web.tv.thumb.ImageLoader;

import java.util.ArrayList;

/**
 * Lists User rows with avatar, display name, profile views and video count.
 */
public class LazyAdapterUsers extends BaseAdapter {

	private Activity activity;
	private ArrayList<User> data;
	private static LayoutInflater inflater = null;
	/**
	 * Built on the application context. Its memory cache, file cache and thread pool are shared
	 * with every other ImageLoader.
	 */
	public ImageLoader imageLoader;

	public LazyAdapterUsers(Activity a, ArrayList<User> d) {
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
		// Returns the position, not the User.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on each call. Until the avatar arrives, DisplayImage shows a light grey
	 * placeholder; a null or empty URL keeps that placeholder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.custom_layout_user, null);
		ImageView image = (ImageView) vi.findViewById(R.id.userthumb);
		TextView name = (TextView) vi.findViewById(R.id.username);
		TextView views = (TextView) vi.findViewById(R.id.userviews);
		TextView videos = (TextView) vi.findViewById(R.id.uservideos);

		User user = data.get(position);
		name.setText(user.getDisplayName());
		// 1234 hits give "1,234 views". A count of exactly 1 drops the plural s, giving "1 view".
		views.setText(CB_Functions.CommaSepratedView(user.getProfileHits()));
		videos.setText(CB_Functions.CommaSepratedVideo(user.getTotalVideos()));
		// The avatar comes from the same image URL as the profile screen's.
		imageLoader.DisplayImage(user.getXmedium(), image);
		return vi;
	}
}
