package com.web.tv.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows thumbnails and avatars: a picture is fetched off the UI thread, kept in a memory cache and
 * in a file cache under the app's cache folder, and set on its ImageView on the UI thread. The
 * caches and the thread pool are shared by all instances.
 */
public class ImageLoader {

	private static final String CACHE_FOLDER = "thumbs";
	private static final int PLACEHOLDER_COLOR = Color.LTGRAY;

	/** Holds up to an eighth of the heap, counted in bitmap bytes. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	private final File cacheDir;
	/** The URL each view was last asked to show, so a recycled row never gets an older picture. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), CACHE_FOLDER);
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
		if (url != null && url.length() > 0)
			executor.submit(new PhotoLoader(url, imageView));
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private boolean isWanted(String url, ImageView imageView) {
		return url.equals(imageViews.get(imageView));
	}

	/** From the file cache, else downloaded into it; null when it cannot be had. */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
		if (!file.exists()) {
			try {
				download(url, file);
			} catch (Exception e) {
				System.out.println("ImageLoader Exception: " + e.getMessage());
				return null;
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	private void download(String url, File file) throws Exception {
		cacheDir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		// Written under another name first, so a broken download never looks cached.
		File part = File.createTempFile("img" + file.getName(), ".part", cacheDir);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		if (!part.renameTo(file))
			part.delete();
	}

	private class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			if (!isWanted(url, imageView))
				return;
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null)
				return;
			memoryCache.put(url, bitmap);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (isWanted(url, imageView))
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
