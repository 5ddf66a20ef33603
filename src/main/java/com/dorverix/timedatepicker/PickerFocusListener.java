package com.dorverix.timedatepicker;

import android.view.View;

final class PickerFocusListener implements android.view.View.OnFocusChangeListener
{
    final NumberPicker picker;

    PickerFocusListener(NumberPicker npicker)
    {
        picker = npicker;
    }

    @Override
    public final void onFocusChange(View view, boolean flag)
    {
        // On gaining focus, select all so typing replaces the value. On losing focus, collapse the
        // selection and have the picker take the typed value.
        if (flag)
        {
            picker.inputText.selectAll();
        } else
        {
            picker.inputText.setSelection(0, 0);
            picker.validateInputTextView(view);
        }
    }
}
