/*
 * Watches content for changes on the thread of the given Handler. On each change it calls
 * SmsMonitorService.onContentChanged, but only when AvatarImageLoader.compare returns 0 for the
 * service's previousState and currentState fields.
 */
package com.dorverix.smspopup.services;

import android.database.ContentObserver;
import android.os.Handler;

import com.dorverix.smspopup.util.AvatarImageLoader;

final class SmsChangeObserver extends ContentObserver {

    final SmsMonitorService service;

    public SmsChangeObserver(SmsMonitorService monitorService,
            Handler handler) {
        super(handler);
        service = monitorService;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int compare = AvatarImageLoader.compare(service.previousState, service.currentState);
        if (compare == 0)
            SmsMonitorService.onContentChanged(service);
    }

}
