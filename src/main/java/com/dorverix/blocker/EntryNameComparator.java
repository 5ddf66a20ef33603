package com.dorverix.blocker;

import java.util.Comparator;

/**
 * Orders blacklist entries by name with String.compareTo, so the order is case-sensitive: "Zoe"
 * sorts before "adam".
 */
final class EntryNameComparator implements Comparator {

	final BlockerBlacklistActivity activity;
	
	EntryNameComparator(BlockerBlacklistActivity blockerBlacklistActivity) {
		activity = blockerBlacklistActivity;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		BlacklistEntry e1 = (BlacklistEntry)obj;
		BlacklistEntry e2 = (BlacklistEntry)obj1;
		return e1.name.compareTo(e2.name);
	}
}
