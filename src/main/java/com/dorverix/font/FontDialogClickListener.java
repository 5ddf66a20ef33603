/*
 * Handles a tap on a font row by storing the tapped index before reporting a positive click, so
 * that onDialogClosed reads the new index, then closes the dialog.
 */
package com.dorverix.font;

import android.content.DialogInterface;

final class FontDialogClickListener implements DialogInterface.OnClickListener {
	final FontListPreference preference;

	FontDialogClickListener(FontListPreference fontListPreference) {
		this.preference = fontListPreference;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.preference.selectedIndex = which;
		this.preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
