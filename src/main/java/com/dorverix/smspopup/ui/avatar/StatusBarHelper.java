package com.dorverix.smspopup.ui.avatar;

import android.content.Context;

/**
 * The height of the system status bar; callers must handle 0 when the system has none.
 */
public final class StatusBarHelper
{
    // The system's status_bar_height dimension, looked up by name; 0 when there is none
    public static int getStatusBarHeight(final Context context) {
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId == 0 ? 0 : context.getResources().getDimensionPixelSize(resourceId);
    }
}
