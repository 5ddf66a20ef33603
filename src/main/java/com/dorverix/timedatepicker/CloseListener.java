package com.dorverix.timedatepicker;

import android.content.DialogInterface;

/**
 * The activity only carries the dialog, so it ends with it.
 */
final class CloseListener implements DialogInterface.OnDismissListener
{
    final TimeDatePickerActivity activity;

    CloseListener(TimeDatePickerActivity activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}
