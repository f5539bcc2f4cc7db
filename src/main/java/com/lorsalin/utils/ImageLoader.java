/*
 * loadImage tags the view with its path and serves a cache hit at once. Otherwise it queues a
 * decode task and submits one matching pool turn. Each pool turn pulls whichever task the FIFO or
 * LIFO order picks, which need not be the task queued alongside it. Decoding runs off the UI
 * thread, and showOnUi posts the result back, checking the tag so that a view reused for another
 * path does not get a stale image.
 */
package com.lorsalin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small image loader: a fixed thread pool takes queued loads first-in-first-out or
 * last-in-first-out, decoded bitmaps are kept in a memory cache, and a bitmap is set on the UI
 * thread only if the ImageView still asks for the same URL.
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mPool;
	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private final Type mType;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		mPool = Executors.newFixedThreadPool(threadCount);
		// sizeOf counts bytes, so the cache may hold up to an eighth of the heap limit; a 256 MB
		// limit gives 32 MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** The first call creates the loader; later calls return it whatever they pass. */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * Shows the image at path in imageView: from the cache when there, otherwise decoded on a pool
	 * thread from the URL (fromNet) or from the local file path.
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean fromNet) {
		// The tag is set before any return, so a load still pending for an older path sees a
		// mismatch and leaves this view alone.
		imageView.setTag(path);
		Bitmap bm = mCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		synchronized (mTasks) {
			mTasks.add(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = fromNet ? decodeUrl(path) : BitmapFactory.decodeFile(path);
					// A failed decode is neither cached nor shown, so the view keeps whatever it
					// showed before.
					if (bitmap != null) {
						mCache.put(path, bitmap);
						showOnUi(path, imageView, bitmap);
					}
				}
			});
		}
		// Each queued load gets one pool turn, which takes the next task in the loader's order.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (mTasks) {
					// In LIFO mode the most recently queued load runs first; in FIFO mode the
					// oldest does.
					task = mType == Type.FIFO ? mTasks.pollFirst() : mTasks.pollLast();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private void showOnUi(final String path, final ImageView imageView, final Bitmap bitmap) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The view may have been rebound to another path during the decode; the bitmap
				// then stays only in the cache.
				if (path.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Returns null on any I/O failure, and decodeStream also gives null for content that is not an
	 * image.
	 */
	private static Bitmap decodeUrl(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
