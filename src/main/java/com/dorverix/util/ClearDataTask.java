/*
 * Wipes stored message data after the user confirms. showConfirmDialog builds the confirmation
 * dialog, whose delete button runs a ClearDataTask through ClearDataConfirmListener. The task's
 * constructor shows a progress dialog, doInBackground performs the deletions, and onPostExecute
 * dismisses the dialog. The constructor must run on the UI thread with a context able to show
 * dialogs, because it calls show immediately.
 */
package com.dorverix.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.transaction.MessagingNotification;

public final class ClearDataTask extends AsyncTask
{
    private Context						context;
    private ProgressDialog				progressDialog;
    
    public ClearDataTask(final Context context)
    {
        this.context = context;
        progressDialog = new ProgressDialog(ClearDataTask.this.context);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getResources().getString(
                    R.string.dialog_delete_contacts_data));
        progressDialog.show();
    }
    
    @Override
    protected Boolean doInBackground(Object... params)
    {
        // The steps run in order: message store, blacklist, conversations, notifications, then the
        // main store's draft-state and PDU caches, so no cached data outlives the store.
        SmsMmsDbManager.delete2(context, com.android.internal.telephony.Threads.CONTENT_URI, (String) null, (String[]) null, 0);
        BlacklistEntry.clearAll(context);
        Conversation.preload(context, 0);
        MessagingNotification.updateNotification(context, -2L, false, 0);
        MessagingNotification.clearNotifications(context);
        MessageThreads.getInstance(0).clear();
        com.dorverix.mms.PduCache.getInstance(0).purgeAll();
        // Returns null, so onPostExecute receives null rather than a Boolean result.
        return null;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute((Boolean) result);
        if (progressDialog != null)
            progressDialog.dismiss();
    }
    
    public static void showConfirmDialog(Context context)
    {
        View dialogContent = View.inflate(context, R.layout.two_radio_layout, null);
        TextView textView = (TextView) dialogContent.findViewById(R.id.message);
        textView.setText(R.string.dialog_delete_all_data_message);
        CheckBox checkbox = (CheckBox) dialogContent.findViewById(R.id.check_box);
        // The shared two_radio_layout is reused with its checkbox hidden, leaving only the message
        // text.
        checkbox.setVisibility(View.GONE);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    context).setTitle(R.string.dialog_delete_all_data_title)
                    .setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true);
        builder.setPositiveButton(R.string.dialog_button_delete_all_data,
                    new ClearDataConfirmListener(context));
        // The cancel button has no listener, so it only closes the dialog; back also dismisses it
        // because the dialog is cancelable.
        builder.setNegativeButton(R.string.dialog_button_cancel, null).setView(dialogContent)
                    .show();
    }
}
