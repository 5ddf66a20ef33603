/*
 * Long press on either arrow hides the keyboard, takes focus off the text field and starts
 * repeated stepping: upward for the increment button, downward for the other one.
 */
package com.dorverix.timedatepicker;

import android.view.View;

import com.dorverix.R;

/**
 * Long-press counterpart of ArrowClickListener; the view id picks the direction passed to
 * postRepeat.
 */
final class ArrowLongClickListener implements android.view.View.OnLongClickListener
{
    final NumberPicker picker;

    ArrowLongClickListener(NumberPicker npicker)
    {
        picker = npicker;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        picker.hideSoftInput();
        picker.inputText.clearFocus();
        if (view.getId() == R.id.np_increment)
        {
            picker.postRepeat(true, 0L);
        } else
        {
            picker.postRepeat(false, 0L);
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
