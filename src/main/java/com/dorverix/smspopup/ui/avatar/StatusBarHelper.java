/*
 * Looks up a platform-internal dimension's resource id by field name at run time and turns it into
 * pixels using the given context's resources.
 */
package com.dorverix.smspopup.ui.avatar;

import android.content.Context;

public final class StatusBarHelper
{
    // Reads the internal status_bar_height dimension through reflection; 0 on failure
    public static int getStatusBarHeight(final Context context) {
        int dimensionPixelSize = 0;
        try {
            final Class<?> forName = Class.forName("com.android.internal.R$dimen");
            final Object newInstance = forName.newInstance();
            // The field's int value comes back boxed and is turned back into an int through its
            // string form.
            final int resourceId = Integer.parseInt(forName.getField("status_bar_height").get(newInstance).toString());
            dimensionPixelSize = context.getResources().getDimensionPixelSize(resourceId);
        }
        catch (Exception ex) {
            // Any failure, whether the class, field or resource is missing, is printed and leaves
            // the result at its starting value.
            ex.printStackTrace();
        }
        return  dimensionPixelSize;
    }
}
