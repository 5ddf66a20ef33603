/*
 * Tracks the keyboard on each global layout. While the current height or the keyboard height is
 * still 0, it remeasures the keyboard and sizes the smiley panel to it. It records the initial
 * root height on the first call. Unless suppressKeyboard is set, it hides the input method when
 * the root is back at its initial height, and otherwise closes the panel and restores input when
 * the panel is neither open, showing nor locked.
 */
package com.dorverix.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorverix.R;

final class ComposeMessageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ComposeMessageActivity activity;
    ComposeMessageLayoutListener(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onGlobalLayout(){
        // Once both heights are nonzero, this block is skipped and the keyboard height is kept.
        if (activity.currentRootHeight == 0 || activity.keyboardHeight == 0) {
            View baseLayout = activity.findViewById(R.id.keyboard_listen_layout);
            activity.currentRootHeight = activity.getMaxImageHeight(baseLayout);
            // On the very first call initialRootHeight is still 0, so this test fails.
            // keyboardHeight then stays 0 and the block runs again on the next layout.
            if (activity.currentRootHeight < activity.initialRootHeight) {
                activity.inputMode = DisplayMode.KeyguardVisible;
                // For example, an initial height of 1600 and a current height of 1100 give 500.
                activity.keyboardHeight = activity.initialRootHeight - activity.currentRootHeight; 
                activity.smileyPanel.setPanelHeight(activity.keyboardHeight);
                activity.smileyPanel.adjustForKeyboard();
            }            
        }
        int largestLength = activity.getMaxImageHeight(activity.rootView);
        // This is set after the block above, so the block can only use it from the second layout
        // onward.
        if (activity.initialRootHeight == 0) {
            activity.initialRootHeight = largestLength;
        }
        if (!activity.suppressKeyboard) {
            // Equal heights mean nothing has shrunk the root.
            if (activity.initialRootHeight == largestLength) {
                activity.smileyPanel.onKeyboardHidden();
                activity.hideInputMethod();
            }
            else {
                // If any of the three panel flags is set, the panel stays as it is.
                if (!activity.smileyPanel.panelOpen && !activity.smileyPanel.panelShowing &&
                    !activity.smileyPanel.panelLocked) {
                    activity.smileyPanel.closePanel();
                    activity.restoreInput();
                }
            }
        }
    }
}
