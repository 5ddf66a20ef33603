/*
 * Executes the requests that SmsAsyncQueryHandler posts, on that handler's shared background
 * looper, and replies with the result. Each message's arg1 picks the operation: 1 query, 2 insert,
 * 3 update or 4 delete through SmsMmsDbManager, 6 a merged conversation query described by a
 * QueryRequest cookie, and 7 a no-op that reports 0. The result is stored in the same MessageArgs
 * and posted back under the original what and arg1, so the caller gets its token again.
 */
package com.dorverix.util;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorverix.data.Conversation;
import com.dorverix.data.MergedCursor;
import com.dorverix.data.SmsMmsDbManager;

public final class WorkerHandler extends Handler {

        final SmsAsyncQueryHandler owner;
        @Override
        public final void handleMessage(Message message) {
            MessageArgs messageargs = (MessageArgs) message.obj;
            int i = message.what;
            int j = message.arg1;
            // Only deletes are delayed, and the sleep blocks this shared thread, so requests from
            // every handler queued behind it wait too; an interrupt just ends the wait early.
            if (owner.delayMillis != 0L) {
                if (j == 4) {
                    // delay deletion
                    try {
                        Thread.sleep(owner.delayMillis);
                    } catch (InterruptedException ie) {}
                }
            }
            if(j == 7){
                messageargs.result = 0;
            } else if (j == 6) {
                QueryRequest queryRequest = (QueryRequest) messageargs.cookie;
                Conversation conversation = queryRequest.conversation;
                String address = queryRequest.address;
                Cursor cursor = queryRequest.cursor;
                long threadId = queryRequest.threadId;
                boolean hasMms = queryRequest.hasMms;
                int limit = queryRequest.limit;
                boolean smsOnly = queryRequest.smsOnly;
                int token = queryRequest.token;
                Cursor smsCursor;
                MergedCursor wrapper = null;
                // With no conversation the result is null, so onQueryComplete receives a null
                // cursor.
                if (conversation == null) {
                    messageargs.result = wrapper;
                } else {
                    Uri smsUri = conversation.getUri();
                    // The thread is queried with the request's limit, and the result is then
                    // combined with the cursor the caller supplied.
                    smsCursor = querySms(threadId, limit, smsOnly, limit);
                    // If both cursors are null no MergedCursor is built, and the result stays
                    // null.
                    if (cursor != null || smsCursor != null) {
                        wrapper = new MergedCursor(cursor, smsCursor, hasMms, limit, owner.context, smsUri);
                        wrapper.getCount();
                    }
                    messageargs.result = wrapper;
                }
            } else if (SmsMmsDbManager.isSmsMmsUri(messageargs.uri)) {
                switch (j) {
                    case 1:
                        Cursor cursor = SmsMmsDbManager.query2(owner.context, messageargs.uri, messageargs.projection, messageargs.selection, messageargs.selectionArgs, messageargs.orderBy, owner.token);
                        if (cursor != null) {
                            // Calling getCount on the worker thread makes a SQLite-backed cursor
                            // fill its first window here instead of on the thread that later reads
                            // it.
                            cursor.getCount();
                        }
                        messageargs.result = cursor;
                        break;
                    case 2:
                        try {
                            messageargs.result = SmsMmsDbManager.insert2(owner.context, messageargs.uri, messageargs.values, owner.token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        messageargs.result = SmsMmsDbManager.update2(owner.context, messageargs.uri, messageargs.values, messageargs.selection, messageargs.selectionArgs, owner.token);
                        break;
                    case 4:
                        messageargs.result = SmsMmsDbManager.delete2(owner.context, messageargs.uri, messageargs.selection, messageargs.selectionArgs, owner.token);
                        break;
                }
            } else {
                switch (j) {
                    case 1:
                        Cursor cursor = SmsMmsDbManager.query2(owner.context, messageargs.uri, messageargs.projection, messageargs.selection, messageargs.selectionArgs, messageargs.orderBy, owner.token);
                        if (cursor != null) {
                            cursor.getCount();
                        }
                        messageargs.result = cursor;
                        break;
                    case 2:
                        try {
                            messageargs.result = SmsMmsDbManager.insert2(owner.context, messageargs.uri, messageargs.values, owner.token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        messageargs.result = SmsMmsDbManager.update2(owner.context, messageargs.uri, messageargs.values, messageargs.selection, messageargs.selectionArgs, owner.token);
                        break;
                    case 4:
                        messageargs.result = SmsMmsDbManager.delete2(owner.context, messageargs.uri, messageargs.selection, messageargs.selectionArgs, owner.token);
                        break;

                }
            }
            // The reply goes to the requesting handler stored in MessageArgs, not to owner's
            // looper, so the callback runs on that handler's thread.
            Message message2 = messageargs.handler.obtainMessage(i);
            message2.obj = messageargs;
            message2.arg1 = message.arg1;
            if (Log.isLoggable("Mms", Log.VERBOSE)) {
                Log.v("SmsMmsAsyncQueryHandler", (new StringBuilder()).append("WorkerHandler.handleMsg: msg.arg1=").append(message.arg1).append(", reply.what=").append(message2.what).toString());
            }
            message2.sendToTarget();
        }

        /**
         * Queries thread l in descending order, capped at j rows. With flag set, SMS and MMS rows
         * are fetched separately, each sorted by _id and capped at j, then merged with
         * MergedCursor using limit i. Without it, one query sorted by normalized_date is returned.
         * On an exception the error is logged and whatever cursor was assigned before it is
         * returned.
         */
        private Cursor querySms(long l, int i, boolean flag, int j) {
            StringBuilder stringbuilder = new StringBuilder();

            String selection = null;
            if (flag) {
                selection = "transport_type = 'sms'";
            }
            // For j = 50 this gives "normalized_date desc, _id desc limit 50"; the row limit
            // travels inside the sort order, the only query2 argument that can carry it.
            String sortOrder = stringbuilder.append("normalized_date desc, _id desc limit ").append(j).toString();
            if (flag) {
                sortOrder = (new StringBuilder()).append("_id desc limit ").append(j).toString();
            }
            Uri uri = ContentUris.withAppendedId(com.android.internal.telephony.Threads.CONTENT_URI, l);
            Cursor smsCursor = null;
            Cursor mmsCursor = null;
            try {
                smsCursor = SmsMmsDbManager.query2(owner.context, uri, SmsAsyncQueryHandler.projection, selection, null, sortOrder, owner.token);
                if (flag) {
                    mmsCursor = queryMms(uri, j);
                    smsCursor = new MergedCursor(smsCursor, mmsCursor, false, i, owner.context, uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return smsCursor;
        }

        /**
         * Returns the MMS rows of the thread at uri in descending _id order, capped at i; on an
         * exception it logs and returns null.
         */
        private Cursor queryMms(Uri uri, int i) {
            String selection = "transport_type = 'mms'";
            String sortOrder = (new StringBuilder()).append("_id desc limit ").append(i).toString();
            Cursor cursor = null;
            try {
                cursor = SmsMmsDbManager.query2(owner.context, uri, SmsAsyncQueryHandler.projection, selection, null, sortOrder, owner.token);
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            return cursor;
        }

        public WorkerHandler(SmsAsyncQueryHandler owner, Looper looper1) {
            super(looper1);
            this.owner = owner;
        }
    }
