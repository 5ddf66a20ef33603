/*
 * Negative-button handler that only dismisses the dialog and sets no activity result.
 */
package com.dorverix.timedatepicker;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final TimeDatePickerActivity activity;

    DismissClickListener(TimeDatePickerActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int whichButton)
    {
        dialoginterface.dismiss();
    }
}
