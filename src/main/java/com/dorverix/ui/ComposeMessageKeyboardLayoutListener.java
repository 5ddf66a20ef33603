/*
 * On every global layout, measures the keyboard listen layout and compares it with the initial
 * root height. A shorter layout is taken as the keyboard showing, and the difference becomes the
 * smiley panel's height. Otherwise, only in full screen mode, the input method is hidden and the
 * panel layout restored.
 */
package com.dorverix.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.dorverix.R;

final class ComposeMessageKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ComposeMessageActivity activity;

    ComposeMessageKeyboardLayoutListener(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void onGlobalLayout(){
        View baseLayout = activity.findViewById(R.id.keyboard_listen_layout);
        activity.currentRootHeight = activity.getMaxImageHeight(baseLayout);            
        if (activity.currentRootHeight < activity.initialRootHeight) {
            activity.inputMode = DisplayMode.KeyguardVisible;
            // For example, an initial height of 1800 and a current height of 1000 give a
            // keyboardHeight of 800.
            activity.keyboardHeight = activity.initialRootHeight - activity.currentRootHeight;
            activity.smileyPanel.setPanelHeight(activity.keyboardHeight);
            activity.smileyPanel.adjustForKeyboard();
            activity.showKeyboardDelayed();
        }
        else {
            // An unshrunk layout in any mode other than FullScreen changes nothing.
            if (activity.inputMode == DisplayMode.FullScreen) {
                activity.hideInputMethod();
                activity.smileyPanel.restoreLayout();
            }
        }
    }
}
