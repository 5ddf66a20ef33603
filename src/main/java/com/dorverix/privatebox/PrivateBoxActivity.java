package com.dorverix.privatebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.SmsAsyncQueryHandler;
import com.dorverix.widget.ConversationCursorAdapter;

import java.util.ArrayList;

/**
 * The private box: the conversations of store 1, opened after its lock is passed. A tap opens a
 * thread, a long press offers the thread's actions, the menu deletes all threads or opens the
 * settings.
 */
public class PrivateBoxActivity extends Activity {
    CursorAdapter listAdapter;
    ListView listView;
    boolean pendingUpdate;
    boolean contactsChanged;
    PrivateBoxQueryHandler queryHandler;
    ReloadCallback reloadCallback;
    long selectedThreadId;
    int pendingAction;
    private final FinishReceiver finishReceiver = new FinishReceiver(this);

    /** Callers pass the application context, so the box starts in a new task. */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrivateBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_box_activity);
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.emptyView));
        ConversationCursorAdapter adapter = new ConversationCursorAdapter(this, null, 0);
        adapter.setChangeListener(new ListChangeListener(this));
        listAdapter = adapter;
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnCreateContextMenuListener(new ContextMenuListener(this));
        listView.setOnKeyListener(new KeyDeleteListener(this));
        findViewById(R.id.rightButton).setOnClickListener(new ButtonClickListener(this));
        queryHandler = new PrivateBoxQueryHandler(this, 1701);
        reloadCallback = new ReloadListener(this);
        // Home or the recent-apps key closes the box, so it is not left open behind the user.
        registerReceiver(finishReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Giving up the private-box lock (LockPatternActivity, KeyguardPinActivity) closes the box.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        ActivityStack.getInstance().remove(this);
        listAdapter.changeCursor(null);
    }

    /** Queries the box's threads again; PrivateBoxQueryHandler shows them. */
    void refreshList() {
        Conversation.startQuery(queryHandler, 1701);
    }

    void reloadList(boolean pending) {
        updateAfterLoad(pending);
        refreshList();
    }

    /** With true, the next loaded list also starts the follow-up query. */
    void updateAfterLoad(boolean pending) {
        pendingUpdate = pending;
    }

    /** The deletes are done: the progress dialog that BlockRunnable showed goes. */
    void onThreadsDeleted(int dialogId) {
        removeDialog(dialogId);
    }

    /** The button beside the list writes a new private message. */
    void onActionButtonClick() {
        startActivity(ComposeMessageActivity.createComposeIntent(this, 0, 1));
    }

    void openThread(long threadId) {
        startActivity(ComposeMessageActivity.createComposeIntent(this, threadId, 1));
    }

    /** A confirmed thread action changes the thread, so its cached conversation is reloaded. */
    void onThreadConfirmed(long threadId) {
        Conversation.markThreadChanged(threadId);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 8) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.pb_deleting));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.pb_menu_delete_all);
        menu.add(0, 2, 0, R.string.pb_menu_contacts);
        menu.add(0, 3, 0, R.string.private_box_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            Conversation.startDelete(queryHandler, null, 1802);
            return true;
        case 2:
            startActivity(new Intent(this, PrivateBoxContactActivity.class));
            return true;
        case 3:
            startActivity(new Intent(this, PrivateBoxPreferenceActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        pendingAction = item.getItemId();
        // Blocking throws the thread away, so it is asked first; the rest act at once.
        if (pendingAction == 13) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.pb_confirm_block)
                    .setPositiveButton(android.R.string.ok, new ConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            applyThreadAction(this, selectedThreadId, pendingAction);
        }
        return true;
    }

    /**
     * Acts on a thread with a context-menu id: 0 marks it read, 1 moves it out of the box, 5 calls
     * the sender, 13 blocks the sender.
     */
    static void applyThreadAction(PrivateBoxActivity activity, long threadId, int action) {
        Conversation conv = Conversation.get(activity, threadId, 1, true);
        if (conv == null) {
            return;
        }
        BlacklistEntryList recipients = conv.getRecipients();
        switch (action) {
        case 0: {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            SmsMmsDbManager.update2(activity, Uri.parse("content://sms"), values,
                    "thread_id = ? AND read = 0", new String[] {String.valueOf(threadId)}, 1);
            activity.refreshList();
            break;
        }
        case 1:
            new MoveToPrivateBoxTask(activity, recipients, false, new DoneCallback(activity)).execute();
            break;
        case 5:
            activity.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + recipients.get(0).getNumber())));
            break;
        case 13:
            MessageUtils.blockThread(activity, threadId, true, 1);
            break;
        }
    }

    /** Asks whether the locked messages of one thread decide the delete (token 1802). */
    static void confirmDeleteThread(long threadId, SmsAsyncQueryHandler handler) {
        ArrayList ids = new ArrayList();
        ids.add(threadId);
        Conversation.startDelete(handler, ids, 1802);
    }

    /**
     * Asks before deleting the threads (all when threadIds is null); with locked messages among
     * them a checkbox chooses whether those go too.
     */
    static void showDeleteDialog(ArrayList threadIds, SmsAsyncQueryHandler handler, Activity activity,
            boolean hasLocked, int dialogId, ReloadCallback reloadCallback) {
        BlockThreadDialog listener = new BlockThreadDialog(threadIds, handler, activity, dialogId, reloadCallback);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(threadIds == null ? R.string.pb_confirm_delete_all : R.string.pb_confirm_delete)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(android.R.string.cancel, null);
        if (hasLocked) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(R.string.pb_delete_locked);
            checkBox.setOnClickListener(new BlockCheckListener(listener, checkBox));
            builder.setView(checkBox);
        }
        builder.show();
    }
}
