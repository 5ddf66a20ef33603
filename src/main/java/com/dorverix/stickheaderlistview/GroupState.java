/*
 * Per-group animation state shared by the adapter, HeightAnimation and end listeners; a
 * collapsedHeight of -1 means no height is stored.
 */
package com.dorverix.stickheaderlistview;

public final class GroupState {
	boolean visible = false;
	boolean animateOpen = false;
	int lastChildIndex;
	int collapsedHeight = -1;
}
