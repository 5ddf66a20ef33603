package com.dorverix.timedatepicker;

import android.view.View;

import com.dorverix.R;

/**
 * Both arrow buttons share this listener; the clicked view's id picks the direction passed to
 * changeValueByOne.
 */
final class ArrowClickListener implements android.view.View.OnClickListener
{
    final NumberPicker picker;

    ArrowClickListener(NumberPicker npicker)
    {
        picker = npicker;
    }

    @Override
    public final void onClick(View view)
    {
        // The keyboard is hidden and focus cleared before stepping.
        picker.hideSoftInput();
        picker.inputText.clearFocus();
        if (view.getId() == R.id.np_increment)
        {
            picker.changeValueByOne(true);
        } else
        {
            picker.changeValueByOne(false);
        }
    }
}
