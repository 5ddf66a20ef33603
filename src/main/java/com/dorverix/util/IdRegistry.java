/*
 * Keeps one process-wide key-to-id map, with every access synchronized on the class; getId answers
 * -1 for unknown keys.
 */
package com.dorverix.util;

import java.util.HashMap;

public final class IdRegistry {

	private static final HashMap cache = new HashMap();
	
	public static synchronized long getId(Object key) {
		Long cached = (Long) cache.get(key);
		return cached != null ? cached : -1;
	}
	
	public static synchronized void putId(Object key, long id) {
		cache.put(key, id);
	}
	
	public static synchronized void removeId(Object key) {
		cache.remove(key);
	}
}
