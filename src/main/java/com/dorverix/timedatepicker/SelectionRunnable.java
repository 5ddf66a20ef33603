/*
 * Sets the input field's selection from start and end, which callers fill in before posting it.
 */
package com.dorverix.timedatepicker;

final class SelectionRunnable implements Runnable
{
    final NumberPicker picker;
    int start;
    int end;

    SelectionRunnable(NumberPicker numberpicker)
    {
        picker = numberpicker;
    }

    @Override
    public final void run()
    {
        picker.inputText.setSelection(start, end);
    }
}
