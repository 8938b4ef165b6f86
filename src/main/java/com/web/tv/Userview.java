/*
 * Shows the profile of one user passed in the intent's "User" extra: the name in the action bar,
 * avatar, display name, profile hits and video count, with a two-page ViewPager beneath. The
 * upload and favorite labels act as tabs: clicking one switches the pager to page 0 or 1. When the
 * user swipes instead, the page-change listener keeps the first_tab and second_tab indicator views
 * in step. Touch listeners only recolour a label and its indicator while pressed. The share action
 * offers a profile link built from the user name.
 */
package com.web.tv;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.selvotec.www.R;
import com.web.tv.CB.CB_Functions;
import com.web.tv.adapter.UserPagerAdapter;
import com.web.tv.classes.User;
import com.web.tv.thumb.ImageLoader;

public class Userview extends SherlockFragmentActivity
{

	TextView uploadText, favoriteText;
	User user = null;

	ViewPager mPager;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.user_listview);

		ActionBar bar = getSupportActionBar();

		Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
		bar.setBackgroundDrawable(d);
		bar.setDisplayHomeAsUpEnabled(true);

		Intent i = getIntent();
		// The extra must be present: user is used right away for the title and later by
		// createShareIntent.
		user = (User) i.getSerializableExtra("User");
		bar.setTitle(user.getUserName());
		i.putExtra("User", user);

		// The avatar comes from user.getXmedium(), loaded into the image view by ImageLoader.
		ImageLoader imageLoader = new ImageLoader(this);

		ImageView image = (ImageView) findViewById(R.id.userimage);
		imageLoader.DisplayImage(user.getXmedium(), image);

		TextView u_detail = (TextView) findViewById(R.id.main_user);
		TextView u_view = (TextView) findViewById(R.id.user_view);
		TextView u_video = (TextView) findViewById(R.id.user_video);

		u_detail.setText(user.getDisplayName());
		// CB_Functions turns the raw counts into the text shown in the hits and video labels.
		u_view.setText(CB_Functions.CommaSepratedView(user.getProfileHits()));
		u_video.setText(CB_Functions.CommaSepratedVideo(user.getTotalVideos()));

		mPager = (ViewPager) findViewById(R.id.viewPagerUser);
		FragmentManager fm = getSupportFragmentManager();

		// UserPagerAdapter supplies the pages; the tab handlers below assume positions 0 and 1.
		UserPagerAdapter viewpageradapter = new UserPagerAdapter(fm);
		mPager.setAdapter(viewpageradapter);
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			// Keeps the indicator under the matching label visible after a swipe; positions other
			// than 0 and 1 change nothing.
			public void onPageSelected(int position)
			{

				switch (position)
				{

				case 0:

					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
					mPager.setCurrentItem(0);
					break;
				case 1:
					findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					mPager.setCurrentItem(1);
					break;

				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		uploadText = (TextView) findViewById(R.id.upload);
		favoriteText = (TextView) findViewById(R.id.favorite);

		uploadText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
				findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
				findViewById(R.id.first_tab).setBackgroundColor(0xff2fb4e3);
				mPager.setCurrentItem(0);
			}
		});

		// selected tab color
		uploadText.setOnTouchListener(new View.OnTouchListener()
		{

			// On press the label and the first indicator take the pressed colour and the indicator
			// is shown; on release both return to the idle colour. Returning false leaves the
			// event unconsumed, so the click listener above still runs.
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					uploadText.setBackgroundColor(0xff78c0db);
					findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.first_tab).setBackgroundColor(0xff78c0db);

					break;

				case MotionEvent.ACTION_UP:
					uploadText.setBackgroundColor(0xffcbcbcb);
					findViewById(R.id.first_tab).setBackgroundColor(0xffcbcbcb);
					break;
				}
				return false;
			}
		});

		favoriteText.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
				findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
				findViewById(R.id.second_tab).setBackgroundColor(0xff2fb4e3);
				mPager.setCurrentItem(1);

			}
		});

		favoriteText.setOnTouchListener(new View.OnTouchListener()
		{

			// Same pressed and released colouring as the upload label, applied to the favorite
			// label and the second indicator.
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					favoriteText.setBackgroundColor(0xff78c0db);
					findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
					findViewById(R.id.second_tab).setBackgroundColor(0xff78c0db);
					break;

				case MotionEvent.ACTION_UP:
					favoriteText.setBackgroundColor(0xffcbcbcb);
					findViewById(R.id.second_tab).setBackgroundColor(0xffcbcbcb);
					break;
				}
				return false;
			}

		});
	}

	/**
	 * Inflates the menu and attaches the share intent to the action provider; the intent is built
	 * once, when the menu is created.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getSupportMenuInflater().inflate(R.menu.clip__bucket, menu);
		MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);

		ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
		actionProvider.setShareIntent(createShareIntent());

		return true;
	}

	/**
	 * Plain-text share whose text is the site's user path followed by getUserName().
	 */
	private Intent createShareIntent()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "http://videosite.example/user/" + user.getUserName());
		return shareIntent;
	}

	/**
	 * The up button closes the profile; all items are reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			break;
		}
		return true;

	}

}
