/*
 * Supplies the three pages of a video screen: about at 0, related videos at 1 and comments at 2.
 */
package com.web.tv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.web.tv.AboutTab;
import com.web.tv.CommentTab;
import com.web.tv.RelatedTab;

public class VideoPagerAdapter extends FragmentPagerAdapter {
	final int PAGE_COUNT = 3;

	public VideoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		SherlockFragment frag = null;
		// A new fragment is made per call; any position other than 0 to 2 falls through and
		// returns null.
		switch (position) {
		case 0:
			frag = new AboutTab();
			break;
		case 1:
			frag = new RelatedTab();
			break;
		case 2:
			frag = new CommentTab();
			break;
		}
		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

}
