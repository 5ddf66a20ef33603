/*
 * Describes one font and builds two strings from its fields. The first is a display name used for
 * list rows and toString. The second is a ';'-separated key that FontListPreference persists and
 * compares to find the selected entry.
 */
package com.dorverix.font;

public final class FontInfo {
	public String displayName = null;
	public String path = null;
	public String variant = null;
	public String source = null;
	public String family = null;
	public String style = null;
	/** Scan progress (FontHelper.startScan): the folder being read, the count found, the outcome. */
	public String name;
	public int size;
	public boolean success;

	public FontInfo(String path, String variant, String source, String family, String style) {
		this.path = path;
		this.variant = variant;
		this.source = source;
		this.family = family;
		this.style = style;

		// Each non-null part is added, with style and variant in brackets. For example, family
		// "Sans", style "Bold" and variant null give "Sans[Bold]".
		StringBuffer fontName = new StringBuffer();
		if (this.family != null) {
			fontName.append(this.family);
		}
		if (this.style != null) {
			fontName.append("[");
			fontName.append(this.style);
			fontName.append("]");
		}
		if (this.variant != null) {
			fontName.append("[");
			fontName.append(this.variant);
			fontName.append("]");
		}

		this.displayName = fontName.toString();
	}

	@Override
	public final String toString() {
		return displayName;
	}

	/**
	 * Get key value to font info
	 * 
	 * @return Key value representation of the respective font info
	 */
	public final String getKey() {
		StringBuffer key = new StringBuffer();
		if (this.family != null) {
			key.append(this.family);
		}
		key.append(";");
		// style is appended even when it is null, and StringBuffer then writes the text "null".
		// For example, "Sans", "Bold", no variant, "/f.ttf", "sys" gives "Sans;Bold;/f.ttf;sys;".
		key.append(this.style);
		if (this.variant != null) { 
			key.append(";");
			key.append(this.variant);
		}
		
		key.append(";");
		key.append(this.path);
		key.append(";");
		key.append(this.source);
		key.append(";");

		return key.toString();
	}
}
