/*
 * The handle returned for a request that missed the cache; releasing it detaches its callback from
 * the loader and evicts the URI's cached bitmap.
 */
package com.dorverix.util;

import android.net.Uri;

final class ThumbnailRequest implements LoadHandle {
	final ThumbnailLoader owner;
	private boolean cancelled;
	private final ResultCallback callback;
	
	ThumbnailRequest(ThumbnailLoader owner, ResultCallback callback) {
		this.cancelled = false;
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public final void release(Uri uri) {
		((ImageLoaderBase) this.owner).removeCallback(callback);
		this.owner.removeThumbnail(uri);
	}
	
	@Override
	public final void setDone(boolean done) {
		cancelled = true;
	}
	
	@Override
	public final boolean isDone() {
		return cancelled;
	}
}
