package com.dorverix.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else.
 */
final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener{

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	dialoginterface.dismiss();
	}
	final AppLockActivity activity;
	DismissClickListener2(AppLockActivity applockactivity)
	{
		super();
		activity = applockactivity;
	}
}
