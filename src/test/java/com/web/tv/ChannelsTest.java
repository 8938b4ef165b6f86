/*
 * Drives the Channels tab of the launcher activity through its order and category spinners, its
 * pull-to-refresh list and the user profile that a row opens, and checks each against the lists
 * that the test server answers with. Every test starts from channels(), which waits until the tab
 * has loaded, so the counts asserted later rest on that settled state.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.selvotec.www.R;
import com.web.tv.widget.RefreshableListView;

import org.junit.Test;

/** The Channels tab and the user profile it opens. */
public class ChannelsTest extends AppTest {

	/**
	 * Navigation item 1 is the Channels tab. The wait needs six channels, four category entries
	 * and the category back at "all", so the spinner's first report has already arrived before a
	 * test changes a selection.
	 */
	static TabFragment channels() {
		TabFragment main = startMain();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor("the channels and their categories", () -> count(main, R.id.Userlist) == 6
				&& count(main, R.id.Userallcategory) == 4 && "all".equals(main.channel.selectedCategory));
		return main;
	}

	@Test
	public void channelsFollowOrderCategoryAndRefresh() {
		TabFragment main = channels();
		assertEquals("Frank Nolan\n10 views\n0 videos\n", row(main, R.id.Userlist, 0));
		Spinner order = (Spinner) main.findViewById(R.id.Userrecent);
		Spinner category = (Spinner) main.findViewById(R.id.Userallcategory);
		// Passing false selects without animation. Order entry 3 puts the most visited channel
		// first, as the wait below checks.
		order.setSelection(3, false);
		waitFor("the most visited first", () -> row(main, R.id.Userlist, 0).startsWith("Chris & Kim Lee\n"));
		// The entry is checked to read "Studios" before it is selected, so the count of 2 below
		// belongs to that category.
		assertEquals("Studios", category.getAdapter().getItem(2));
		category.setSelection(2, false);
		waitFor("the Studios", () -> count(main, R.id.Userlist) == 2);

		RefreshableListView list = (RefreshableListView) main.findViewById(R.id.Userlist);
		// The pull starts a refresh, and a row is tapped while it runs. The wait needs both the
		// end of refreshing and the same two rows, so the refresh keeps the chosen category.
		MainScreenTest.pull(list);
		assertTrue(list.isRefreshing());
		// a row tapped while the list reloads
		MainScreenTest.tapFirstRow(list);
		waitFor("the refreshed channels", () -> !list.isRefreshing() && count(main, R.id.Userlist) == 2);

		// Order entry 2 with Studios selected yields no channels, and the tab then shows its error
		// text instead of rows.
		order.setSelection(2, false);
		TextView empty = (TextView) main.findViewById(R.id.channelerror);
		waitFor("no featured Studios", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No Channels", empty.getText().toString());
	}

	@Test
	public void aFailedRefreshEndsItsLoading() {
		TabFragment main = channels();
		// After failed refreshes on both platform paths, the tab's isloading flag must be back to
		// false.
		MainScreenTest.failedRefreshEnds((RefreshableListView) main.findViewById(R.id.Userlist));
		assertFalse(main.channel.isloading);
	}

	@Test
	public void aChannelOpensTheProfileWithUploadsFavoritesAndShare() {
		TabFragment main = channels();
		((Spinner) main.findViewById(R.id.Userrecent)).setSelection(3, false);
		waitFor("alice second", () -> row(main, R.id.Userlist, 1).startsWith("Alice Walker\n"));
		RefreshableListView list = (RefreshableListView) main.findViewById(R.id.Userlist);
		// Position 1 is the second row under the most-visited order. follow builds Userview from
		// the intent the app started, and its header texts are read right after setup, before any
		// wait.
		list.performItemClick(null, 1, 1);
		Userview profile = follow(Userview.class);
		assertEquals("Alice Walker", ((TextView) profile.findViewById(R.id.main_user)).getText().toString());
		assertEquals("540 views", ((TextView) profile.findViewById(R.id.user_view)).getText().toString());
		assertEquals("6 videos", ((TextView) profile.findViewById(R.id.user_video)).getText().toString());
		waitFor("her uploads", () -> count(profile, R.id.Uploadlist) == 6);
		waitFor("her favourites", () -> count(profile, R.id.Favoritelist) == 3);
		assertTrue(row(profile, R.id.Favoritelist, 0).contains("By "));
		// Tapping the favourites button moves the pager to page 1 and shows the second tab's view.
		profile.findViewById(R.id.favorite).performClick();
		assertEquals(1, profile.mPager.getCurrentItem());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.second_tab).getVisibility());
		ShareActionProvider share = (ShareActionProvider) optionsItem(profile, "Share").getActionProvider();
		assertTrue(share != null);

		// a channel with nothing to show
		main.getSupportActionBar().setSelectedNavigationItem(1);
		// Row 5 is the last of the six channels. Its profile must show the error text of both
		// lists.
		list.performItemClick(null, 5, 5);
		Userview empty = follow(Userview.class);
		waitFor("no uploads", () -> ((TextView) empty.findViewById(R.id.Errorupload)).getText().toString().equals("No Uploaded Videos"));
		waitFor("no favourites", () -> ((TextView) empty.findViewById(R.id.Errorfavorite)).getText().toString().equals("No Favorite Videos"));
	}
}
