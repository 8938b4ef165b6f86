/*
 * Stand-in for the Vitamio player library (not served by any registry here): only the members that
 * the app calls. It plays nothing; it lets the app's code run.
 */
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}
}
