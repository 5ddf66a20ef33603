package com.dorverix.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.dorverix.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog preference listing the fonts available for selection.
 *
 */
public class FontListPreference extends DialogPreference {
	
	// Data members for List Preference
	PackageManager packageManager = null;
	/**
	 * One FontInfo per selectable font, read from FontHelper. The adapter and LoadFontsTask read
	 * these package fields directly.
	 */
	ArrayList<FontInfo> fontEntries;
	private String selectedValue;
	private LoadFontsTask loadTask;
	private boolean fontsStale = false;
	List<FontEntry> fontList;
	private OnFontChangedListener fontChangeListener;
	private Context context;
	int selectedIndex;
	ListAdapter listAdapter;

	/**
	 * Create FontListPreference.
	 * 
	 * @param context
	 *            The context to be used in Font List Preference.
	 * @param attrs
	 *            The AttributeSet to be used in Font List Preference.
	 */
	public FontListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The setting is semicolon separated and needs at least 5 fields. The summary uses the
		// first three in the FontInfo.displayName format, so "a;b;c;d;e" becomes "a[b][c]".
		String fontSetting = MessageUtils.getFontSetting(context);
		if (fontSetting != null) {
			String[] settings = fontSetting.split(";");
			if (settings != null && settings.length >= 5) {
				StringBuffer font = new StringBuffer();
				if (settings[0] != null) {
					font.append(settings[0]);
				}
				if (settings[1] != null) {
					font.append("[");
					font.append(settings[1]);
					font.append("]");
				}
				if (settings[2] != null) {
					font.append("[");
					font.append(settings[2]);
					font.append("]");
				}
				setSummary(font.toString());
			}
		}
	}

	/**
	 * Sets the listener to look for when the font changes.
	 * 
	 * @param listener
	 *            The event listener for changing font.
	 */
	public final void setFontChangeListener(OnFontChangedListener listener) {
		this.fontChangeListener = listener;
	}

	/**
	 * Create FontListPreference.
	 * 
	 * @param context
	 *            The context to be used in Font List Preference.
	 */
	public FontListPreference(Context context) {
		this(context, null);
	}

	/**
	 * Marks the font lists to be reloaded the next time the dialog is prepared.
	 */
	public final void markFontsStale() {
		// On the next dialog, fontEntries is read again and LoadFontsTask is restarted.
		this.fontsStale = true;
	}

	/**
	 * Sets the value of the list preference to given value. Persists the value.
	 * 
	 * @param val
	 *            The new value to give the font list to set to.
	 */
	private void setSelectedValue(String val) {
		// The value is persisted first. The summary changes only when the value matches an entry,
		// but the listener is notified either way.
		this.selectedValue = val;
		persistString(val);
		int index = findSelectedIndex();
		if (index >= 0) {
			if (this.fontEntries == null || this.fontEntries.isEmpty() || this.fontEntries.size() == 0) {
				setSummary(null);
			} else {
				CharSequence sel = this.fontEntries.get(index).displayName;
				setSummary(sel);
			}
		}
		if (this.fontChangeListener != null) {
			this.fontChangeListener.onFontChanged();
		}
	}

	/**
   	 * Finds the index of the font entry in the list which corresponds to the Selected Value.
   	 * 
   	 * @return The index of the value in the entry array list, or -1 if not found.
   	 */
	private int findSelectedIndex() {
		String curVal = this.selectedValue;
		if (curVal == null || this.fontEntries == null || this.fontEntries.isEmpty() || this.fontEntries.size() == 0) {
			return -1;
		}

		// Scanning from the end, so the last entry is chosen when keys repeat.
		for (int valIndex = this.fontEntries.size() - 1; valIndex >= 0; valIndex--) {
			FontInfo temp = this.fontEntries.get(valIndex);
			if (temp.getKey().equals(curVal)) {
				return valIndex;
			}
		}

		return -1;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Entries are read synchronously here; only the typefaces are built in the background.
		if (this.fontsStale || this.fontEntries == null || this.fontEntries.isEmpty()) {
			this.fontEntries = FontHelper.getInstance().getFontList(this.context);
		}

		if ((this.fontsStale || this.fontList == null || this.fontList.isEmpty() || this.fontList.size() == 0)) {
			this.loadTask = new LoadFontsTask(this, (byte) 0);
			this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
		}
		// Cleared only after both checks above have seen it.
		this.fontsStale = false;

		// With no fonts the dialog cannot be built, so this throws instead of showing an empty
		// list.
		if (this.fontEntries == null || this.fontEntries.isEmpty()) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
		}

		this.selectedIndex = findSelectedIndex();
		this.listAdapter = new FontListAdapter(this);
		// An index of -1 leaves no row checked.
		builder.setSingleChoiceItems(this.listAdapter, this.selectedIndex, new FontDialogClickListener(this));

		// There is no positive button; tapping a row commits the choice through
		// FontDialogClickListener.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// A cancel or an index below 0 leaves the stored value unchanged.
		if (!positiveResult || this.selectedIndex < 0 || this.fontEntries == null || this.fontEntries.isEmpty()
				|| this.fontEntries.size() == 0) {
			return;
		}

		String value = ((FontInfo) this.fontEntries.get(this.selectedIndex)).getKey();
		// The change listener can veto the new value.
		if (callChangeListener(value) && value != null) {
			setSelectedValue(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String value;
		if (restoreValue) {
			// If nothing is persisted, the current selectedValue is kept.
			value = getPersistedString(this.selectedValue);
		} else {
			value = (String) defaultValue;
		}
		setSelectedValue(value);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference restores its value from storage, so no extra state is saved.
		if (isPersistent()) {
			return superState;
		}

		FontListPreference$SavedState myState;
		myState = new FontListPreference$SavedState(superState);
		myState.value = this.selectedValue;
		return myState;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// An exact class match is required; any other state goes to the superclass unchanged.
		if (state == null || !state.getClass().equals(FontListPreference$SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		}
		FontListPreference$SavedState myState = (FontListPreference$SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		setSelectedValue(myState.value);
	}
}
