/*
 * Steps the picker one value in the chosen direction, then reposts itself after
 * longPressUpdateInterval, until its callbacks are removed.
 */
package com.dorverix.timedatepicker;

final class RepeatRunnable implements Runnable
{
    final NumberPicker picker;
    boolean increment;

    RepeatRunnable(NumberPicker numberpicker)
    {
        picker = numberpicker;
    }

    @Override
    public final void run()
    {
        picker.changeValueByOne(increment);
        picker.postDelayed(this, picker.longPressUpdateInterval);
    }
}
