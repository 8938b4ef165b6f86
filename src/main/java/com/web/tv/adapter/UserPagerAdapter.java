/*
 * Supplies the two pages of a user screen: uploads at position 0 and favorites at position 1.
 */
package com.web.tv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.web.tv.FavoriteTab;
import com.web.tv.UploadTab;

public class UserPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 2;

	public UserPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		SherlockFragment frag = null;
		// Positions outside 0 and 1 fall through and return null; getCount keeps the pager within
		// that range.
		switch (position) {
		case 0:
			frag = new UploadTab();
			break;
		case 1:
			frag = new FavoriteTab();
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

}
