/*
 * Caches values in a size-bounded LRU map, holding them either directly or through soft
 * references, with the mode fixed at construction. Exactly one of the two maps exists; each
 * operation forwards to it, and in soft mode values are wrapped on put and unwrapped on get, put
 * and remove.
 */
package com.dorverix.util;

import java.lang.ref.SoftReference;

public final class DualCache {
	
	private final StrongLruMap strongCache;
	private final SoftLruMap softCache;
	
	/**
	 * Yields null both for an absent entry and for one whose referent was already collected.
	 */
	private static Object unwrap(SoftReference ref) {
		return ref != null ? ref.get() : null;
	}
	
	public DualCache(int initialCapacity, int maxSize, float loadFactor, boolean strong) {
		if (strong) {
			this.softCache = null;
			this.strongCache = new StrongLruMap(this, initialCapacity, maxSize, loadFactor);
			
		} else {
			this.softCache = new SoftLruMap(this, initialCapacity, maxSize, loadFactor);
			this.strongCache = null;
		}
	}

	public final Object get(Object key) {
		return softCache != null ? unwrap((SoftReference) softCache.get(key)) : strongCache.get(key);
	}

	public final Object put(Object key, Object value) {
		return softCache != null ? unwrap((SoftReference) softCache.put(key, new SoftReference(value))) : strongCache.put(key, value);
	}

	public final void clear() {
		if (softCache != null) {
			softCache.clear();
			
		} else {
			strongCache.clear();
		}
	}

	public final Object remove(Object key) {
		return softCache != null ? unwrap((SoftReference) softCache.remove(key)) : strongCache.remove(key);
	}

}
