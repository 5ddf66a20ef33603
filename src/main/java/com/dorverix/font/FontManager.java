package com.dorverix.font;

import android.content.Context;
import android.graphics.Typeface;

import com.dorverix.util.MessageUtils;

/**
 * The font chosen in the appearance settings, stored as FontInfo.getKey():
 * "family;style[;variant];path;source;".
 */
public final class FontManager {
	/** The chosen font, or null when it cannot be made (the view then keeps its own). */
	public static Typeface getTypeface(Context context) {
		String[] key = MessageUtils.getFontSetting(context).split(";");
		if (key.length < 4) {
			return null;
		}
		boolean hasVariant = key.length >= 5;
		return FontHelper.createTypeface(context, field(key[0]), field(key[1]),
				hasVariant ? field(key[2]) : null, field(key[key.length - 2]),
				field(key[key.length - 1]), context.getPackageManager());
	}

	public static int getTypefaceStyle(Context context) {
		String[] key = MessageUtils.getFontSetting(context).split(";");
		return FontHelper.getTypefaceStyle(key.length > 1 ? field(key[1]) : null);
	}

	/** getKey writes a missing part as "null". */
	private static String field(String part) {
		return "null".equals(part) ? null : part;
	}
}
