/*
 * Drives the video and user search screens that the main screen's search box opens, checking
 * paging, pull-to-refresh, the order spinners, a new query typed on the search screen, and the
 * empty-result messages. Each test starts the main activity, submits a query, takes the search
 * activity it started, and then waits on that screen's list count, its isloading flag or a view's
 * visibility. Two tests cover a scroll made during a slow refresh and loads that fail with the
 * network down, on current and old devices.
 */
package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvotec.www.R;
import com.web.tv.widget.RefreshableListView;


import org.junit.Test;

/** The search boxes of the Videos and Channels tabs. */
public class SearchTest extends AppTest {

	@Test
	public void videoSearchListsPagesOrdersAndSearchesAgain() {
		TabFragment main = startMain();
		// Submitting from the Videos tab, the default tab, opens VideosSearch; a first page here
		// holds 20 rows.
		main.searchView.setQuery("e", true);
		VideosSearch search = follow(VideosSearch.class);
		waitFor("the first page of results", () -> count(search, R.id.listSearch) == 20);
		RefreshableListView list = (RefreshableListView) search.findViewById(R.id.listSearch);
		// Selecting row 19, the last of the first page, reaches the end of the list and asks for
		// the next page.
		list.setSelection(19);
		waitFor("the next page", () -> count(search, R.id.listSearch) > 20);

		list.setSelection(0);
		pump();
		// The pull reloads from the first page, so the count falls back to exactly 20 rather than
		// keeping the second page.
		MainScreenTest.pull(list);
		waitFor("the refreshed results", () -> !list.isRefreshing() && count(search, R.id.listSearch) == 20);
		list.setSelection(19);
		// Reaching 25 again after the refresh shows paging restarted at page two instead of asking
		// for a third page.
		waitFor("the next page again", () -> count(search, R.id.listSearch) == 25);

		((Spinner) search.findViewById(R.id.recent)).setSelection(1, false);
		// Position 1 of the order spinner reloads the results with the most viewed first;
		// setSelection's false skips the animation.
		waitFor("the most viewed first", () -> !search.isloading && row(search, R.id.listSearch, 0).startsWith("Office Pranks Compilation"));

		// A query from the search screen's own box replaces its results without opening another
		// activity; "Jazz" matches one video.
		search.searchView.setQuery("Jazz", true);
		waitFor("the new query's results", () -> !search.isloading && count(search, R.id.listSearch) == 1);
		assertTrue(row(search, R.id.listSearch, 0).startsWith("Jazz Club Live"));

		search.searchView.setQuery("no such video", true);
		TextView empty = (TextView) search.findViewById(R.id.viderror);
		waitFor("no results", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No Related Videos", empty.getText().toString());
	}

	@Test
	public void userSearchListsOrdersAndSearchesAgain() {
		TabFragment main = startMain();
		// Navigation item 1 is the Channels tab, so the same search box now opens UserSearch.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		pump();
		main.searchView.setQuery("kim", true);
		UserSearch search = follow(UserSearch.class);
		waitFor("the user found", () -> count(search, R.id.listSearchUser) == 1);
		// Each user row reads name, then views, each on its own line.
		assertTrue(row(search, R.id.listSearchUser, 0).startsWith("Chris & Kim Lee\n780 views\n"));

		search.searchView.setQuery("o", true);
		// A new query "o" matches three users, whose order the spinner then changes.
		waitFor("the new query's users", () -> count(search, R.id.listSearchUser) == 3);
		((Spinner) search.findViewById(R.id.recentUser)).setSelection(1, false);
		waitFor("the most viewed first", () -> row(search, R.id.listSearchUser, 0).startsWith("Bob Stone\n"));

		search.searchView.setQuery("nobody", true);
		TextView empty = (TextView) search.findViewById(R.id.usererror);
		waitFor("no users", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No Related User", empty.getText().toString());
	}

	@Test
	public void videoSearchKeepsItsListInStepWithARefresh() {
		TabFragment main = startMain();
		main.searchView.setQuery("e", true);
		VideosSearch search = follow(VideosSearch.class);
		waitFor("the first page of results", () -> count(search, R.id.listSearch) == 20);
		RefreshableListView list = (RefreshableListView) search.findViewById(R.id.listSearch);
		// a scroll while the refresh is on its way
		MainScreenTest.slowNetwork(() -> {
			MainScreenTest.pull(list);
			pump();
			list.scrollListBy(300);
		});
		waitFor("the refreshed results", () -> !list.isRefreshing() && !search.isloading);
		// Whatever the scroll asked for, the list ends holding exactly one page of 20.
		assertEquals(20, list.getCount());
	}

	@Test
	public void searchesEndAFailedLoad() {
		TabFragment main = startMain();
		main.searchView.setQuery("e", true);
		VideosSearch search = follow(VideosSearch.class);
		waitFor("the first page of results", () -> count(search, R.id.listSearch) == 20);
		RefreshableListView list = (RefreshableListView) search.findViewById(R.id.listSearch);
		// With the network down, the next-page request fails.
		networkDown();
		list.setSelection(19);
		// The page number still advances to "2" while the row count stays at 20, and isloading
		// must clear so later loads are not blocked.
		waitFor("the next page given up", () -> "2".equals(search.pageNumber) && !search.isloading);
		assertEquals(20, count(search, R.id.listSearch));
		// and on an old device, a refresh
		onOldDevice(() -> {
			list.setSelection(0);
			pump();
			MainScreenTest.pull(list);
			waitFor("the refresh given up", () -> !list.isRefreshing() && !search.isloading);
		});
		// Neither failed load may leave the progress dialog showing.
		assertFalse(search.dialog.isShowing());

		// With the network back, a user search can start again.
		pointAppAtStandIn(); // the network back
		main.getSupportActionBar().setSelectedNavigationItem(1);
		pump();
		main.searchView.setQuery("kim", true);
		UserSearch users = follow(UserSearch.class);
		waitFor("the user found", () -> count(users, R.id.listSearchUser) == 1);
		networkDown();
		users.searchView.setQuery("o", true);
		// A failed user search must end its loading state and close its dialog, on a current
		// device and on an old one alike.
		waitFor("the search given up", () -> !users.isloading);
		assertFalse(users.dialog.isShowing());
		onOldDevice(() -> {
			users.searchView.setQuery("kim", true);
			waitFor("the search given up on an old device", () -> !users.isloading);
		});
		assertFalse(users.dialog.isShowing());
		// After the failed searches the user list shows the same empty message as a search with no
		// results.
		assertEquals("No Related User", ((TextView) users.findViewById(R.id.usererror)).getText().toString());

		// opened with no network, the video search takes a new query without crashing
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.getSupportActionBar().setSelectedNavigationItem(0);
		pump();
		main.searchView.setQuery("jazz", true);
		follow(VideosSearch.class).searchView.setQuery("club", true);
	}
}
