/*
 * List service for the widget: each bind request gets a new MmsWidgetViewsFactory built on the
 * application context and the request intent, which carries the appWidgetId extra.
 */
package com.dorverix.widget;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MmsWidgetService extends RemoteViewsService {
    static final Object lock = new Object();

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent paramIntent) {
        if (Log.isLoggable("Mms", Log.VERBOSE)) {
            Log.v("Mms", "onGetViewFactory intent: " + paramIntent);
        }
        return new MmsWidgetViewsFactory(getApplicationContext(), paramIntent);
    }
}
