/*
 * Starts the launcher activity under Robolectric against the local API server and prints what its
 * main screen shows: the server port, the action bar title, the tabs, the Videos tab's order and
 * category choices, and each row of the video list. It asserts nothing and serves as a runnable
 * demo of the test setup.
 */
package com.web.tv;

import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.selvotec.www.R;

import org.junit.Test;

/**
 * Starts the app: the API stand-in, then the launcher activity TabFragment under Robolectric, and
 * prints what the main screen shows. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		System.out.println("API stand-in on http://127.0.0.1:" + server.getPort() + "/");
		TabFragment main = startMain();
		ActionBar bar = main.getSupportActionBar();
		// The action bar title view has no id in the app's R class, so it is looked up by name
		// among the platform's resources.
		int titleId = android.content.res.Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		System.out.println("Title: " + ((TextView) main.findViewById(titleId)).getText());
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++)
			tabs.append(i == bar.getSelectedNavigationIndex() ? "[" + bar.getTabAt(i).getText() + "] " : bar.getTabAt(i).getText() + " ");
		System.out.println("Tabs: " + tabs);
		System.out.println("Videos tab:");
		System.out.println("  order: " + ((Spinner) main.findViewById(R.id.recent)).getSelectedItem() + ", category: "
				+ ((Spinner) main.findViewById(R.id.allcategory)).getSelectedItem());
		for (int i = 0; i < count(main, R.id.Videolist); i++)
			System.out.println("  " + row(main, R.id.Videolist, i).trim().replace('\n', '|'));
	}
}
