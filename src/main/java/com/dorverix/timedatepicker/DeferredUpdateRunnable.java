package com.dorverix.timedatepicker;

/**
 * Intended for posting: it shows the keyboard, then calls access$5800 with true.
 */
final class DeferredUpdateRunnable implements Runnable
{
    final NumberPicker picker;

    DeferredUpdateRunnable(NumberPicker numberpicker)
    {
        picker = numberpicker;
    }

    @Override
    public final void run()
    {
        picker.showSoftInput();
        NumberPicker.access$5800(picker, true);
    }
}
