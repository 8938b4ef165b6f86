/*
 * Stand-in for the Vitamio player library (not served by any registry here): only the members that
 * the app calls. It shows no controls; it lets the app's code run.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {

	View anchor;

	public MediaController(Context context) {
		super(context);
	}

	public void setAnchorView(View view) {
		anchor = view;
	}
}
