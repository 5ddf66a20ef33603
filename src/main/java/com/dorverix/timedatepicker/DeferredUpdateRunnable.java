package com.dorverix.timedatepicker;

/**
 * Intended for posting: it shows the keyboard, then has the picker ignore move events.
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
        picker.ignoreMoveEvents = true;
    }
}
