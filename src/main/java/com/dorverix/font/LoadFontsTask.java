/*
 * Builds a Typeface for each FontInfo in the preference's fontEntries on a background thread. When
 * it finishes, it copies the results into the preference's fontList on the UI thread. It then
 * refreshes the dialog's adapter so the rows redraw in their own fonts.
 */
package com.dorverix.font;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

final class LoadFontsTask extends AsyncTask {
	final FontListPreference preference;

	@Override
	protected final Object doInBackground(Object... params) {
		if (this.preference.fontEntries == null || this.preference.fontEntries.isEmpty()) {
			// Returning the current fontList makes onPostExecute see the same reference, so it
			// skips the copy.
			return this.preference.fontList;
		}

		// Results are gathered here and copied into fontList in one step on the UI thread.
		List fontListTemp = new ArrayList<FontEntry>();
		Typeface typeface = null;
		int color = 0;
		for (int i = 0; i < this.preference.fontEntries.size(); i++) {
			typeface = FontHelper.createTypeface(this.preference.getContext(), ((FontInfo) this.preference.fontEntries.get(i)).family,
	                ((FontInfo) this.preference.fontEntries.get(i)).style,
	                ((FontInfo) this.preference.fontEntries.get(i)).variant,
	                ((FontInfo) this.preference.fontEntries.get(i)).path,
	                ((FontInfo) this.preference.fontEntries.get(i)).source,
	                this.preference.packageManager);
			// Fonts whose Typeface cannot be created are left out, so fontList can end up shorter
			// than fontEntries.
			if (typeface != null) {
				color = FontHelper.getTypefaceStyle(((FontInfo) this.preference.fontEntries.get(i)).style);
				fontListTemp.add(new FontEntry(this.preference, typeface, color));
			}
		}
		return fontListTemp;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List<FontEntry> fontList = (List<FontEntry>) result;
		// The results are copied into the existing list object rather than replacing it, so any
		// code already holding preference.fontList sees the update.
		if (fontList != null && fontList != this.preference.fontList) {
			if (this.preference.fontList == null) {
				this.preference.fontList = new ArrayList<FontEntry>();
			}
			this.preference.fontList.clear();
			this.preference.fontList.addAll(fontList);
			fontList = this.preference.fontList;
		}
		// listAdapter is set only once the dialog has been prepared, so the refresh is skipped
		// when no dialog has been built yet.
		if (this.preference.listAdapter != null) {
			((BaseAdapter) this.preference.listAdapter).notifyDataSetChanged();
		}
		super.onPostExecute(fontList);
	}

	private LoadFontsTask(FontListPreference fontListPreference) {
		this.preference = fontListPreference;
	}

	LoadFontsTask(FontListPreference fontListPreference, byte b) {
		this(fontListPreference);
	}
}
