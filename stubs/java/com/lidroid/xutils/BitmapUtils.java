/* Stand-in for xUtils 2's BitmapUtils: display loads the image at a URL on a worker thread, keeps it in a
 * memory cache, and sets it on the ImageView on the main looper. Nothing is kept on disk. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final int TIMEOUT_MS = 15000;
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "bitmap-stand-in");
		t.setDaemon(true);
		return t;
	});
	/**
	 * This cache has no size limit and never evicts, unlike the bounded LRU memory cache of
	 * xUtils' BitmapUtils.
	 */
	private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
	/** The last uri asked for each view (main thread only), so that a late image does not land on a reused view. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	/** Call on the main thread. A null or empty uri does nothing. */
	public void display(ImageView container, String uri) {
		if (uri == null || uri.isEmpty()) {
			return;
		}
		wanted.put(container, uri);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			container.setImageBitmap(cached);
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap bitmap = load(uri);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(uri, bitmap);
			main.post(() -> {
				if (uri.equals(wanted.get(container))) {
					container.setImageBitmap(bitmap);
				}
			});
		});
	}

	private static Bitmap load(String uri) {
		try {
			URLConnection conn = new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	/** There is no disk cache: nothing to do. */
	public void clearDiskCache() {
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}
}
