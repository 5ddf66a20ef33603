/*
 * Runs content queries and deletes off the calling thread and delivers their results back through
 * this handler. startQuery and startDelete pack their arguments into a MessageArgs and post it to
 * a WorkerHandler, with arg1 marking the operation (1 query, 4 delete). The worker fills in the
 * result and sends the same MessageArgs back, and handleMessage passes it to onQueryComplete or
 * onDeleteComplete, which subclasses override. All instances share one background looper, created
 * by the first constructor.
 */
package com.dorverix.util;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorverix.MmsApp;
import com.dorverix.ui.BubbleResources;

public abstract class SmsAsyncQueryHandler extends Handler {

    /**
     * Read by WorkerHandler, which sleeps this long before a delete when it is non-zero; queries
     * are not delayed.
     */
    public long delayMillis = 0L;

    /**
     * Passed by WorkerHandler to every SmsMmsDbManager call; getToken exposes it.
     */
    int token;
    Context context;

    public SmsAsyncQueryHandler(int i) {
        token = i;
        context = MmsApp.getInstance();
        // The class-level lock stops two constructors running on different threads from each
        // starting their own HandlerThread.
        synchronized (AsyncQueryHandler.class) {
            if (looper == null) {
                HandlerThread handlerthread = new HandlerThread("SmsMmsAsyncQueryHandler");
                handlerthread.start();
                looper = handlerthread.getLooper();
            }
        }
        workerHandler = new WorkerHandler(this, looper);
    }

    static final String[] projection = BubbleResources.projection;
    protected int queryToken;
    public final void setQueryToken(int i) { queryToken = i; }
    // The given value is used as the delay.
    public final void setDelayMillis(long l) {
        delayMillis = l;
    }

    protected void onQueryComplete(int i, Object obj, Cursor cursor) { }

    protected void onDeleteComplete(int i, Object obj, int j) { }

    public final void startQuery(int i, Object obj, Uri uri, String[] projection, String selection,
                                 String[] selectionArgs, String sortOrder) {
        // The message's what carries the caller's token i, which returns unchanged as the first
        // argument of onQueryComplete and lets cancelOperation(i) drop the request while it is
        // still queued.
        Message message = workerHandler.obtainMessage(i);
        message.arg1 = 1;
        MessageArgs args = new MessageArgs();
        args.handler = this;
        args.uri = uri;
        args.projection = projection;
        args.selection = selection;
        // selection arguments are forwarded as given
        args.selectionArgs = selectionArgs;
        args.orderBy = sortOrder;
        args.cookie = obj;
        message.obj = args;
        if (0L > 0L) {
            workerHandler.sendMessageDelayed(message, 0L);
            return;
        }
        workerHandler.sendMessage(message);
    }

    /**
     * Removes only requests the worker has not yet taken; a reply already posted back to this
     * handler is still delivered.
     */
    public final void cancelOperation(int i) {
        workerHandler.removeMessages(i);
    }

    public final void startDelete(int i, Object obj, Uri uri, String where, String[] selectionArgs) {
        Message message = workerHandler.obtainMessage(i);
        message.arg1 = 4;
        MessageArgs args = new MessageArgs();
        args.handler = this;
        args.uri = uri;
        args.cookie = obj;
        args.selection = where;
        args.selectionArgs = selectionArgs;
        message.obj = args;
        workerHandler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message message) {
        int i = message.what;
        Object obj = message.obj;
        MessageArgs messageargs = (MessageArgs) obj;
        if (Log.isLoggable("Mms", Log.VERBOSE)) {
            Log.v("SmsMmsAsyncQueryHandler", (new StringBuilder()).append("AsyncQueryHandler.handleMessage: msg.what=").append(i).append(", msg.arg1=").append(message.arg1).toString());
        }
        switch (message.arg1) {
            case 2:
                return;

            case 1:
                onQueryComplete(i, messageargs.cookie, (Cursor) messageargs.result);
                return;

            case 3:
                int j = ((Integer) messageargs.result).intValue();
                return;

            case 4:
            // Arg1 7 reaches onDeleteComplete with a count of 0, because the worker sets that
            // result without touching the database.
            case 7:
                onDeleteComplete(i, messageargs.cookie, ((Integer) messageargs.result).intValue());
                return;

            case 5:
                return;

            case 6:
                onQueryComplete(i, messageargs.cookie, (Cursor) messageargs.result);
                return;
        }
    }

    public final int getToken() {
        return token;
    }
    private Handler workerHandler;
    private static Looper looper = null;

}
