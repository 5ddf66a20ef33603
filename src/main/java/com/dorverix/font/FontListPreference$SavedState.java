/*
 * Saves the selected font key after the parent state when the preference is not persisted, so it
 * can be restored.
 */
package com.dorverix.font;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

class FontListPreference$SavedState extends Preference.BaseSavedState {
	String value;

	public FontListPreference$SavedState(Parcelable superState) {
		super(superState);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.value);
	}
}
