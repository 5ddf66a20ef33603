/*
 * An access-ordered map that drops its least recently used entry once a put pushes its size past
 * maxSize; DualCache stores SoftReferences in it.
 */
package com.dorverix.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class SoftLruMap extends LinkedHashMap {

	private final int maxSize;
	final DualCache owner;
	
	public SoftLruMap(DualCache owner, int initialCapacity, int maxSize, float loadFactor) {
		super(initialCapacity, loadFactor, true);
		this.owner = owner;
		this.maxSize = maxSize;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return size() > maxSize;
	}
}
