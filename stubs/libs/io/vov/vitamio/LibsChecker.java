/*
 * Stand-in for the Vitamio player library (not served by any registry here): only the members that
 * the app calls. It plays nothing; it lets the app's code run.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** The stand-in has no native libraries to unpack, so they are always ready. */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
