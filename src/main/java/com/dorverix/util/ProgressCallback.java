/*
 * Lets a long copy job report progress and poll for cancellation.
 */
package com.dorverix.util;

public interface ProgressCallback {
	
	void onItemDone();
	
	void setTotal(int total);
	
	void onProgress(int current, int max);
	
	void onFailed();
	
	boolean isCancelled();
}
