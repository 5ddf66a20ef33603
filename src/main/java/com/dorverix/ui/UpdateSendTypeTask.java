/*
 * Runnable, started on its own thread by CancelSendClickListener, that sets the type column to 5
 * on the row at the item's message URI through SmsMmsDbManager.update2. It passes no selection and
 * uses the message's subId.
 */
package com.dorverix.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorverix.data.SmsMmsDbManager;

final class UpdateSendTypeTask implements Runnable {
    	final CancelSendClickListener parent;
        private final Context context;

        UpdateSendTypeTask(CancelSendClickListener listener, Context ctx) {
            parent = listener;

            context = ctx;
        }

        public final void run(){
        	int subId = parent.item.message.subId;
            Uri MMSUri = parent.item.message.uri;
            ContentValues cv = new ContentValues();
            cv.put("type", Integer.valueOf(5));
            SmsMmsDbManager.update2(context, MMSUri, cv, null, null, subId);
        }
    }
