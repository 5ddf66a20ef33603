package com.dorverix.font;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dorverix.R;

/**
 * List adapter over preference.fontEntries. The row count follows that list, and the check mark
 * follows selectedIndex.
 */
final class FontListAdapter extends BaseAdapter {
	final FontListPreference preference;
	
	FontListAdapter(FontListPreference fontListPreference) {
		this.preference = fontListPreference;
	}

	@Override
	public final int getCount() {
		return this.preference.fontEntries.size();
	}

	@Override
	public final Object getItem(int position) {
		return getTextForPosition(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are just positions, so they are not stable across reloads.
		return (long) position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TextView txtView = null;
		CheckedTextView chkView = null;

		if (row == null || !(row instanceof CheckedTextView)) {
			row = LayoutInflater.from(this.preference.getContext()).inflate(R.layout.font_list_view, parent, false);
			txtView = (TextView) row.findViewById(R.id.btn_txt);
			chkView = (CheckedTextView) row.findViewById(R.id.btn_check);
		}

		if (txtView != null) {
			txtView.setText(getTextForPosition(position));
			boolean isExceptionOccured = true;
			// The typeface preloaded by LoadFontsTask is tried first. An empty fontList or any
			// exception, such as an index out of range, falls back to building the typeface here.
			if (this.preference.fontList != null && !this.preference.fontList.isEmpty()
					&& this.preference.fontList.size() != 0) {
				try {
					// FontEntry.color is passed as the Typeface style argument.
					txtView.setTypeface(((FontEntry) this.preference.fontList.get(position)).typeface,
							((FontEntry) this.preference.fontList.get(position)).color);
					isExceptionOccured = false;
				} catch (Exception e) {
					isExceptionOccured = true;
				}
			}

			if (isExceptionOccured) {
				applyFallbackTypeface(txtView, position);
			}
			chkView.setChecked(this.preference.selectedIndex == position);
		}

		return row;
	}

	/**
	 * Loads the font directly and sets it to the TextView. This method is
	 * called only if no preloaded font could be applied to the TextView.
	 * 
	 * @param text
	 *            The text view need to set a normal font.
	 * @param position
	 *            The position of the font in the font adapter.
	 */
	private void applyFallbackTypeface(TextView text, int position) {
		 // Builds the typeface on the UI thread, only for rows without a usable preloaded entry.
		 Typeface typeface = FontHelper.createTypeface(this.preference.getContext(),
					((FontInfo) this.preference.fontEntries.get(position)).family,
	                ((FontInfo) this.preference.fontEntries.get(position)).style,
	                ((FontInfo) this.preference.fontEntries.get(position)).variant,
	                ((FontInfo) this.preference.fontEntries.get(position)).path,
	                ((FontInfo) this.preference.fontEntries.get(position)).source,
	                this.preference.packageManager);
		 
		 // A null typeface leaves the view's current typeface.
		 if (typeface != null) {
			 int color = FontHelper.getTypefaceStyle(((FontInfo) this.preference.fontEntries.get(position)).style);
			 text.setTypeface(typeface, color);
		 }
	}

	/**
	 * @param position
	 *            The position of font in the font adapter.
	 * @return Get text at particular position
	 */
	private CharSequence getTextForPosition(int position) {
		return ((FontInfo) this.preference.fontEntries.get(position)).displayName;
	}
}
