/*
 * An access-ordered map that evicts its least recently used entry once a put pushes its size past
 * maxSize.
 */
package com.dorverix.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class StrongLruMap extends LinkedHashMap {

	private final int maxSize;
	final DualCache owner;

	public StrongLruMap(DualCache owner, int initialCapacity, int maxSize, float loadFactor) {
		super(initialCapacity, loadFactor, true);
		this.owner = owner;
		this.maxSize = maxSize;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		// Example: with maxSize 16, adding a 17th distinct key evicts the entry touched longest
		// ago by get or put.
		return size() > maxSize;
	}
}
