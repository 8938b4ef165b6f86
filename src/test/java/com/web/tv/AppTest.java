package com.web.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.selvotec.www.R;
import com.web.tv.classes.User;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.JSONClient;
import com.web.tv.thumb.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import portalstub.PortalServer;

/**
 * Runs the app against the API stand-in: every call of the app's static HTTP clients is routed to
 * it, whatever host the app's URL names.
 */
@RunWith(PortalRunner.class)
public abstract class AppTest {

	static PortalServer server;

	@Before
	public void pointAppAtStandIn() {
		if (server == null)
			server = PortalServer.start(0);
		server.reset();
		HttpRoute route = new HttpRoute(new HttpHost("127.0.0.1", server.getPort()));
		JSONClient.httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, route);
		GetData.httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, route);
		// a new process: nobody signed in
		User.getInstance().setUserId(null);
		User.getInstance().setUserName(null);
		User.getInstance().setDisplayName(null);
		// a new process starts with no pictures in memory
		new ImageLoader(RuntimeEnvironment.getApplication()).clearCache();
	}

	/** From here on every call of the app fails as with no network: nothing listens at the port. */
	static void networkDown() {
		int port;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		HttpRoute route = new HttpRoute(new HttpHost("127.0.0.1", port));
		JSONClient.httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, route);
		GetData.httpclient.getParams().setParameter(ConnRoutePNames.FORCED_ROUTE, route);
	}

	/** Runs the steps as on a device of API level 10, where the app takes its plain-thread paths. */
	static void onOldDevice(Runnable steps) {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try {
			steps.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/**
	 * Moves the clock a frame on and runs the main looper's due tasks, a bounded number of them
	 * (Videoview's HD button keeps a task re-posting itself with no delay).
	 */
	static void pump() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 2000; i++) {
			Duration next = looper.getNextScheduledTaskTime();
			if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis())
				return;
			looper.runOneTask();
		}
	}

	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			pump();
			try {
				if (done.getAsBoolean())
					return;
			} catch (RuntimeException notYet) {
				// e.g. a list row asked for while the list is reloading
			}
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The launcher activity, started as the launcher starts it, with its first videos shown. */
	static TabFragment startMain() {
		final TabFragment main = Robolectric.buildActivity(TabFragment.class).setup().get();
		// settled: the category spinner has reported its first entry, so the category is "all" again
		waitFor("the first videos and the categories", () -> count(main, R.id.Videolist) > 0
				&& count(main, R.id.allcategory) > 1 && "all".equals(main.clipbucket.selectedCategory));
		return main;
	}

	/** The activity that the app started last, created from the app's own intent. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The item of that title in a menu the app built. */
	static MenuItem item(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		throw new AssertionError("no menu item " + title);
	}

	/** The item of that title in the options menu that the activity builds. */
	static MenuItem optionsItem(Activity activity, String title) {
		Menu menu = new MenuWrapper(new MenuBuilder(activity));
		try {
			activity.getClass().getMethod("onCreateOptionsMenu", Menu.class).invoke(activity, menu);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return item(menu, title);
	}

	/** Taps an item of an action mode the app started, as its bar does. */
	static void tap(ActionMode mode, String title) {
		try {
			Field nativeItem = MenuItemWrapper.class.getDeclaredField("mNativeItem");
			nativeItem.setAccessible(true);
			((MenuItemImpl) nativeItem.get(item(mode.getMenu(), title))).invoke();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int count(Activity activity, int listId) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The texts that a list's row shows, as its adapter draws it. */
	static String row(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		Adapter adapter = list.getAdapter();
		return texts(adapter.getView(position, null, list));
	}

	/** The texts of the visible views under a view, one line each. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
