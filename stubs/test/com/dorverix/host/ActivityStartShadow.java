// Stand-in for the system's part of Activity.startActivityIfNeeded under Robolectric (the host).
package com.dorverix.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric answers startActivityIfNeeded with true but neither starts nor records the
 * activity. Android starts it unless the caller itself is the activity asked for, in which case
 * the intent goes back to the caller (false). Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ActivityStartShadow extends ShadowActivity {

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ComponentName target = intent.resolveActivity(realActivity.getPackageManager());
        if (realActivity.getComponentName().equals(target)) {
            return false;
        }
        realActivity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
