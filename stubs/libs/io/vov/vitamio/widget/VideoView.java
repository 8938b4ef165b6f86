/*
 * Stand-in for the Vitamio player library (not served by any registry here): only the members that
 * the app calls. It decodes nothing: it keeps the URI, reports itself prepared and counts the play
 * position, so the app's code runs.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	Uri uri;
	MediaController controller;
	MediaPlayer.OnPreparedListener preparedListener;
	long position;
	long startedAt = -1;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		position = 0;
		startedAt = -1;
		prepared();
	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
		prepared();
	}

	void prepared() {
		if (uri != null && preparedListener != null) {
			final MediaPlayer.OnPreparedListener listener = preparedListener;
			post(new Runnable() {
				public void run() {
					listener.onPrepared(new MediaPlayer());
				}
			});
		}
	}

	public void start() {
		if (startedAt < 0)
			startedAt = SystemClock.uptimeMillis();
	}

	public void pause() {
		position = getCurrentPosition();
		startedAt = -1;
	}

	public void seekTo(long msec) {
		position = msec;
		if (startedAt >= 0)
			startedAt = SystemClock.uptimeMillis();
	}

	public long getCurrentPosition() {
		return startedAt < 0 ? position : position + SystemClock.uptimeMillis() - startedAt;
	}
}
