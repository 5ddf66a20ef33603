/*
 * Records the root view's measured height from a global layout as the activity's initial height.
 * It then removes the listener the activity keeps in rootLayoutListener.
 */
package com.dorverix.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

final class ComposeMessageInitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ComposeMessageActivity activity;

    ComposeMessageInitialLayoutListener(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onGlobalLayout() {        
        int largestLength = activity.getMaxImageHeight(activity.rootView);
        // Only a zero height is overwritten, so the first recorded value is kept.
        if (activity.initialRootHeight == 0) {
            activity.initialRootHeight = largestLength;
        }
        // removeOnGlobalLayoutListener exists from API 16 on. On older versions the listener stays
        // registered, but the zero check above keeps the first height.
        if (Build.VERSION.SDK_INT >= 16) {
            activity.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
                    activity.rootLayoutListener);
        }
    }
}
