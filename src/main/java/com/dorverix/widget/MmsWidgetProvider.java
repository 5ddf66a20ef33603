/*
 * App widget provider that builds each widget's layout: a list backed by MmsWidgetService, a
 * header that opens MainActivity, a compose button, and a click template for list rows.
 * sendDatasetChangedBroadcast sends a package-scoped custom action, and onReceive turns it into
 * notifyAppWidgetViewDataChanged on every instance of this provider so the list data reloads. All
 * other broadcasts, including update requests that lead to onUpdate, go through the superclass.
 */
package com.dorverix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.MainActivity;

public class MmsWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context paramContext, AppWidgetManager paramAppWidgetManager, int[] paramArrayOfInt) {
        super.onUpdate(paramContext, paramAppWidgetManager, paramArrayOfInt);
        // Each requested widget id is built and pushed on its own; an empty array does nothing.
        int length = paramArrayOfInt.length;
        int index = 0;
        while (index < length) {
            int paramAppWidgetId = paramArrayOfInt[index];
            if (Log.isLoggable("Mms", Log.VERBOSE)) {
                Log.v("Mms", "updateWidget appWidgetId: " + paramAppWidgetId);
            }
            RemoteViews mWidget = new RemoteViews(paramContext.getPackageName(), R.layout.widget_mms);
            Intent mIntentService = new Intent(paramContext, MmsWidgetService.class);
            // The appWidgetId extra travels with this intent to the service and its factory.
            mIntentService.putExtra("appWidgetId", paramAppWidgetId);
            // Extras do not count toward intent equality, so the intent's own URI is copied into
            // its data to make each widget's service intent distinct; without it the system could
            // share one factory among all widgets.
            Uri mUri = Uri.parse(mIntentService.toUri(Intent.URI_INTENT_SCHEME));
            mIntentService.setData(mUri);
            mWidget.setRemoteAdapter(paramAppWidgetId, R.id.widget_listview, mIntentService);
            mWidget.setTextViewText(R.id.widget_title, paramContext.getString(R.string.app_label));
            Intent mIntent = new Intent(paramContext, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
            // replaces its extras; FLAG_IMMUTABLE stops senders from filling anything in.
            PendingIntent mPendingIntent = PendingIntent.getActivity(paramContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mWidget.setOnClickPendingIntent(R.id.widget_header, mPendingIntent);
            Intent mIntentCompose = new Intent(paramContext, ComposeMessageActivity.class);
            mIntentCompose.setAction(Intent.ACTION_SENDTO);
            mIntentCompose.setPackage(paramContext.getPackageName());
            // Shares request code 0 with the header intent, but the different component and action
            // keep the two pending intents separate.
            PendingIntent mPendingIntentCompose = PendingIntent.getActivity(paramContext, 0, mIntentCompose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mWidget.setOnClickPendingIntent(R.id.widget_compose, mPendingIntentCompose);
            Intent mIntentClick = new Intent(Intent.ACTION_VIEW);
            mIntentClick.setType("vnd.android-dir/mms-sms");
            mIntentClick.setPackage(paramContext.getPackageName());
            // Template for list-row clicks; rows supply their own fill-in intents against this
            // ACTION_VIEW base, so it stays mutable (Android 12+ wants the flag named).
            PendingIntent mPendingIntentClick = PendingIntent.getActivity(paramContext, 0, mIntentClick, PendingIntent.FLAG_MUTABLE);
            mWidget.setPendingIntentTemplate(R.id.widget_listview, mPendingIntentClick);
            // Replaces whatever layout this widget id showed before.
            AppWidgetManager.getInstance(paramContext).updateAppWidget(paramAppWidgetId, mWidget);
            index += 1;
        }
    }

    /**
     * Callable with a null context, which falls back to the application instance.
     */
    public static void sendDatasetChangedBroadcast(Context paramContext) {
        if (Log.isLoggable("Mms", Log.VERBOSE)) {
            Log.v("Mms", "notifyDatasetChanged");
        }
        Intent mIntent = new Intent("com.dorverix.intent.action.ACTION_NOTIFY_DATASET_CHANGED");
        if (paramContext == null) {
            paramContext = MmsApp.getInstance();
        }
        // Android 8+ delivers no implicit broadcast to a manifest receiver: name the package.
        mIntent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(mIntent);
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if (Log.isLoggable("Mms", Log.VERBOSE)) {
            Log.v("Mms", "onReceive intent: " + paramIntent);
        }
        // A dataset change reloads the list on every placed instance of this provider and returns
        // without calling the superclass, so no onUpdate follows from it.
        if ("com.dorverix.intent.action.ACTION_NOTIFY_DATASET_CHANGED".equals(paramIntent.getAction())) {
            AppWidgetManager mManager = AppWidgetManager.getInstance(paramContext);
            mManager.notifyAppWidgetViewDataChanged(mManager.getAppWidgetIds(new ComponentName(paramContext, MmsWidgetProvider.class)), R.id.widget_listview);
            return;
        } else {
            // Other actions, such as widget update requests, are dispatched by AppWidgetProvider
            // to onUpdate and its other callbacks.
            super.onReceive(paramContext, paramIntent);
            return;
        }
    }
}
