/*
 * Loads bitmaps for content URIs, serving repeats from a strong LRU cache of at most 16 entries
 * and starting background loads for misses. A request either answers its callback at once from the
 * cache, or registers the callback with the base loader and, unless the URI is already in flight,
 * hands a BitmapLoader to the executor.
 */
package com.dorverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.dorverix.R;

public final class ThumbnailLoader extends ImageLoaderBase {	
	private static ThumbnailLoader instance;
	
	private CrcKeyedCache helper;
	final Context context;
	int thumbnailSize;
	final DualCache cache;
	static Bitmap defaultBitmap;
	static Bitmap errorBitmap;
	
	public ThumbnailLoader(Context context, int size) {
		this.cache = new DualCache(8, 16, 0.75F, true);
		this.context = context;
		// These bitmaps are static, so each construction replaces them for every instance.
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_missing_thumbnail_picture);
		errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_missing_thumbnail_video);
		this.thumbnailSize = size;
	}
	
	/** The app's loader; its thumbnails fit a square of 200 dp. */
	public static synchronized ThumbnailLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			// A new loader replaces the old one whenever the application context differs; for
			// example, density 2.0 gives a size of 400 pixels.
			instance = new ThumbnailLoader(app, (int) (200 * app.getResources().getDisplayMetrics().density));
		}
		return instance;
	}

	public final LoadHandle requestThumbnail(Uri thumb, ResultCallback callback) {
		return request(thumb, false, callback);
	}

	public final LoadHandle requestFullImage(Uri thumb, ResultCallback callback) {
		return request(thumb, true, callback);
	}

	private LoadHandle request(Uri thumb, boolean doFullSize, ResultCallback callback) {
		if (thumb == null)
			throw new NullPointerException();
		Bitmap bitmap = (Bitmap) cache.get(thumb);
		boolean hit = bitmap != null;
		// Example: two misses for one URI before its load finishes register both callbacks but
		// start only one BitmapLoader.
		boolean isInProgress = this.inFlight.contains(thumb);
		boolean doRequest = !hit && !isInProgress;
		boolean withCallback = callback != null;
		if (hit) {
			if (withCallback)
				callback.onComplete(new ImageResult(bitmap, doFullSize), null);
			return new EmptyLoadHandle();
		} else {
			if (withCallback)
				super.addCallback(thumb, callback);
			if (doRequest) {
				this.inFlight.add(thumb);
				BitmapLoader loader = new BitmapLoader(this, thumb, doFullSize);
				executor.execute(loader);
			}
			return new ThumbnailRequest(this, callback);
		}
	}
	
	@Override
	public final synchronized void clear() {
		super.clear();
		cache.clear();
		release();
	}

	public final synchronized void release() {
		// Without an open helper, release goes to ThumbnailManager; otherwise it closes the helper
		// and drops it, so the next getHelper call builds a fresh one.
		if (helper == null)
			ThumbnailManager.release(context);
		else {
			getHelper().close();
			helper = null;
		}
	}
	
	public final void removeThumbnail(Uri uri) {
		if (Log.isLoggable("Mms", Log.DEBUG))
			new StringBuilder("removeThumbnail: ").append(uri).toString();
		if (uri != null)
			cache.remove(uri);
	}
	
	@Override
	public final String getTag() {
		return "Mms";
	}
	
	final synchronized CrcKeyedCache getHelper() {
		if (helper == null)
			helper = new CrcKeyedCache(context);
		return helper;
	}
}
