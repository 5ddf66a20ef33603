package com.dorverix.font;

import android.graphics.Typeface;

/**
 * FontEntry represents each font in font list.
 * 
 *
 */
final class FontEntry {
	// Data members for Font Entry
	final FontListPreference preference;

	/**
	 * color holds a Typeface style from FontHelper.getTypefaceStyle, not a colour.
	 */
	Typeface typeface;
	int color;
		/**
		 * Constructor for font entry
		 * @param cvPreference font list preference
		 * @param typeface The typeface used to draw text
		 * @param color The typeface style to apply
		 */
	public FontEntry(FontListPreference cvPreference, Typeface typeface, int color) {
		// The preference is kept here but is not read by this class's shown code.
		this.preference = cvPreference;
		this.typeface = typeface;
		this.color = color;
	}
}
