package com.dorverix.font;

/**
 * Interface definition for a callback to be invoked when a font changed.
 * 
 *
 */
public interface OnFontChangedListener {
	/**
	 * Fired on every setSelectedValue, including the initial value and a restored state, not only
	 * on user picks.
	 */
	public abstract void onFontChanged();
}
