/*
 * Close-button handler for the GIF dialog built by LoadGifTask; a click only dismisses the dialog.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener
{
	final LoadGifTask task;

	DismissClickListener(LoadGifTask loadgiftask)
	{
		super();
		task = loadgiftask;
	}

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
