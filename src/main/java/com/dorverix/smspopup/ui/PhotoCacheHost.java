/*
 * Callbacks a contact fragment needs from its host: action dispatch and two caches.
 */
package com.dorverix.smspopup.ui;

import android.support.v4.util.LruCache;

public interface PhotoCacheHost {
	void onActionSelected(int actionId);

	LruCache getImageCache();

	/**
	 * Holds generated tile colors, keyed by photo uri.
	 */
	LruCache getDefaultImageCache();

}
