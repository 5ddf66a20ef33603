/*
 * Dialog button listener that dismisses its dialog whatever button index it gets; it keeps the
 * app-lock activity it was built for.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else.
 */
final class AppLockDismissClickListener implements android.content.DialogInterface.OnClickListener{

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	dialoginterface.dismiss();
	}
	final AppLockActivity activity;
	AppLockDismissClickListener(AppLockActivity applockactivity)
	{
		super();
		activity = applockactivity;
	}
}
