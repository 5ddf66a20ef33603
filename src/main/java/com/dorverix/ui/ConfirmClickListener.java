/*
 * Dialog button handler that calls ComposeMessageActivity.confirmAction with true for the held
 * activity, then dismisses the dialog.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class ConfirmClickListener
	implements android.content.DialogInterface.OnClickListener
{

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	ComposeMessageActivity.confirmAction(activity,true);
	dialoginterface.dismiss();
	}

	final ComposeMessageActivity activity;

	private ConfirmClickListener(ComposeMessageActivity composemessageactivity)
	{
		super();
		activity = composemessageactivity;
	}

	/**
	 * Package-visible way into the private constructor; the byte value is not stored.
	 */
	ConfirmClickListener(ComposeMessageActivity composemessageactivity, byte byte0)
	{
		this(composemessageactivity);
	}
}
