/*
 * Holds the data for one conversation row: thread id, display name, address, time and the pinned
 * ("marked") and locked flags.
 */
package com.dorverix.ui;

public final class ConversationItem {
	private long timestamp;
	/**
	 * -2 marks a row that cannot be long-pressed or selected; -1 makes a long press return without
	 * a menu.
	 */
	private int threadId;
	private String displayName;
	/**
	 * The pin handlers compare this to a key of digits joined by '_', so pin marking only matches
	 * when the address is stored in that form.
	 */
	private String address;
	/**
	 * True when the row is pinned to the top.
	 */
	private boolean marked;
	private boolean locked;

	public final boolean isMarked() {
		return marked;
	}

	public final void setMarked(boolean marked2) {
		marked = marked2;
	}

	public final int getThreadId() {
		return threadId;
	}

	public final void setThreadId(int val) {
		threadId = val;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setDisplayName(String displayName2) {
		displayName = displayName2;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp2) {
		timestamp = timestamp2;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address2) {
		address = address2;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setLocked(boolean val) {
		locked = val;
	}
}
