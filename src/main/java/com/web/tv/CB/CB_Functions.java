package com.web.tv.CB;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting helpers shared by the lists and screens.
 */
public class CB_Functions {

	/**
	 * The server sends its texts HTML-escaped; this gives back the plain text.
	 */
	public static String DecodeString(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if (end > i + 1 && end - i <= 10) {
				String entity = text.substring(i + 1, end);
				String plain = null;
				if (entity.equals("amp"))
					plain = "&";
				else if (entity.equals("lt"))
					plain = "<";
				else if (entity.equals("gt"))
					plain = ">";
				else if (entity.equals("quot"))
					plain = "\"";
				else if (entity.equals("apos"))
					plain = "'";
				else if (entity.equals("nbsp"))
					plain = " ";
				else if (entity.startsWith("#")) {
					try {
						int code = entity.startsWith("#x") || entity.startsWith("#X") ? Integer.parseInt(entity.substring(2), 16)
								: Integer.parseInt(entity.substring(1));
						plain = new String(Character.toChars(code));
					} catch (IllegalArgumentException e) {
						plain = null;
					}
				}
				if (plain != null) {
					out.append(plain);
					i = end + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	/**
	 * A date_added as the server sends it ("yyyy-MM-dd HH:mm:ss"), shown as the time since then.
	 * Text that is no such date is shown as it is.
	 */
	public static String TimeAgo(String dateAdded) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateAdded);
		} catch (ParseException e) {
			return dateAdded;
		} catch (NullPointerException e) {
			return "";
		}
		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
		if (seconds < 60)
			return Plural(seconds, "second") + " ago";
		if (seconds < 3600)
			return Plural(seconds / 60, "minute") + " ago";
		if (seconds < 86400)
			return Plural(seconds / 3600, "hour") + " ago";
		if (seconds < 30L * 86400)
			return Plural(seconds / 86400, "day") + " ago";
		if (seconds < 365L * 86400)
			return Plural(seconds / (30L * 86400), "month") + " ago";
		return Plural(seconds / (365L * 86400), "year") + " ago";
	}

	/**
	 * A view count with thousands separators: 1234 gives "1,234 views".
	 */
	public static String CommaSepratedView(int views) {
		return Plural(views, "view");
	}

	/**
	 * A video count with thousands separators: 12 gives "12 videos".
	 */
	public static String CommaSepratedVideo(int videos) {
		return Plural(videos, "video");
	}

	/**
	 * Seconds as a clock duration: m:ss, or h:mm:ss from an hour on.
	 */
	public static String VideoDuration(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		int secs = seconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}

	static String Plural(long count, String word) {
		return NumberFormat.getIntegerInstance(Locale.US).format(count) + " " + word + (count == 1 ? "" : "s");
	}
}
