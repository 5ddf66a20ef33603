/*
 * Drives the pressed highlight of a NumberPicker's arrow areas. Button code 1 is the increment
 * area, drawn below the bottom divider, and 2 is the decrement area, drawn above the top divider.
 * scheduleTap arms state 1, which lights one area after the tap timeout. startHold arms state 2,
 * which flashes an area on and then off. Both schedulers call reset first, so at most one run of
 * this object is pending and neither highlight flag is left on.
 */
package com.dorverix.timedatepicker;

import android.view.ViewConfiguration;

final class ArrowPressRunnable implements Runnable
{
	final NumberPicker picker;
    private int state;
    private int button;
    private final int upCode;
    private final int downCode;

    ArrowPressRunnable(NumberPicker numberpicker)
    {
        picker = numberpicker;
        
        upCode = 1;
        downCode = 2;
    }

    public final void reset()
    {
        state = 0;
        button = 0;
        // Removing pending posts stops a queued tap or flash from relighting a button after reset.
        picker.removeCallbacks(this);
        
        if (picker.incrementButtonPressed)
        {
            picker.incrementButtonPressed = false;
            // Only the strip from the bottom divider down is repainted, which is where the
            // increment highlight is drawn.
            picker.invalidate(0, picker.bottomSelectionDividerBottom, picker.getRight(), picker.getBottom());
        }
        
        if (picker.decrementButtonPressed)
        {
            picker.decrementButtonPressed = false;
            picker.invalidate(0, 0, picker.getRight(), picker.topSelectionDividerTop);
        }
    }

    public final void scheduleTap(int b)
    {
        reset();
        state = 1;
        button = b;
        // If reset runs before the tap timeout ends, the highlight never appears.
        picker.postDelayed(this, ViewConfiguration.getTapTimeout());
    }

    public final void startHold(int b)
    {
        reset();
        state = 2;
        button = b;
        picker.post(this);
    }

    @Override
    public final void run()
    {
        switch (state)
        {
        default:
            return;

        case 1:
            switch (button)
            {
            default:
                return;

            case 1:
                picker.incrementButtonPressed = true;
                picker.invalidate(0, picker.bottomSelectionDividerBottom, picker.getRight(), picker.getBottom());
                return;

            case 2:
                picker.decrementButtonPressed = true;
                picker.invalidate(0, 0, picker.getRight(), picker.topSelectionDividerTop);
                break;
            }
            return;

        case 2:
            break;
        }
        
        // State 2 toggles the flag. On the first run the flag is off, so it is turned on and a
        // second run is posted after the pressed-state duration. That second run finds the flag
        // on, turns it off and does not repost, so a hold gives exactly one flash.
        switch (button)
        {
        case 1:
            if (!picker.incrementButtonPressed)            
                picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
            
            picker.incrementButtonPressed = !picker.incrementButtonPressed;
            picker.invalidate(0, picker.bottomSelectionDividerBottom, picker.getRight(), picker.getBottom());
            break;

        case 2:
        	if (!picker.decrementButtonPressed)            
                picker.postDelayed(this, ViewConfiguration.getPressedStateDuration());
        	
            picker.decrementButtonPressed = !picker.decrementButtonPressed;
            picker.invalidate(0, 0, picker.getRight(), picker.topSelectionDividerTop);
            break;

        default:
            break;
        }
    }
}
