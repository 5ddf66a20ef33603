/*
 * Refreshes both tabs of the theme activity when a package broadcast names a package starting with
 * com.dorverix.theme. It also refreshes them whenever MessageUtils.canHandleAction reports the
 * store action can be handled. The installed list is refreshed before the online list.
 */
package com.dorverix.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorverix.util.MessageUtils;

final class PackageChangeReceiver extends BroadcastReceiver {
    final ThemeTabActivity tabActivity;
    
    PackageChangeReceiver(final ThemeTabActivity tabActivity) {
        this.tabActivity = tabActivity;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (intent.getDataString().startsWith("package:com.dorverix.theme") || MessageUtils.canHandleAction(context, MessageUtils.storeAction)) {
            this.tabActivity.installedView.onRefresh();
            this.tabActivity.onlineView.onRefresh();
        }
    }
}
