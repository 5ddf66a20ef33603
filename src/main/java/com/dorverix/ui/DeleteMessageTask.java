package com.dorverix.ui;

import android.content.DialogInterface;

import com.dorverix.data.SmsMmsDbManager;

import java.util.ArrayList;

/**
 * The confirm button of deleting messages of the open thread (a failed one from its "not sent"
 * dialog): deletes them from the activity's store.
 */
final class DeleteMessageTask implements DialogInterface.OnClickListener {
    private final ComposeMessageActivity activity;
    private final ArrayList<MessageInfo> messages;

    DeleteMessageTask(ComposeMessageActivity activity, ArrayList<MessageInfo> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (MessageInfo message : messages) {
            SmsMmsDbManager.delete2(activity, message.uri, null, null, activity.dbSource);
        }
        ComposeMessageActivity.requeryMessageList(activity);
    }
}
