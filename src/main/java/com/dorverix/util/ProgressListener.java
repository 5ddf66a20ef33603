/*
 * A single callback with a long value and a flag; the interface itself gives neither a meaning.
 */
package com.dorverix.util;

public interface ProgressListener {

	public abstract void onProgress(long value, boolean flag);
}
