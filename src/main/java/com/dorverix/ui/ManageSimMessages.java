/*
 * onCreate registers a content observer and starts an asynchronous query, whose result becomes the
 * adapter's cursor and sets the screen state. Deletes go through the same AsyncQueryHandler, one
 * per "index_on_icc" value, while pendingDeletes counts those outstanding. The list is read again
 * when that count returns to zero, and observer notifications are ignored until then. The mode
 * field decides which view is visible and whether the options menu offers delete-all.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorverix.R;

/**
 * The messages kept on the SIM card (the phone's content://sms/icc): lists them, deletes one
 * (from its long-press menu) or all (from the options menu), each after a confirm.
 */
public class ManageSimMessages extends Activity {
    static final Uri ICC_URI = Uri.parse("content://sms/icc");

    /** What the screen shows: the list, the empty note, or the busy note while loading or deleting. */
    static final int SHOW_LIST = 0;
    static final int SHOW_EMPTY = 1;
    static final int SHOW_BUSY = 2;

    private static final int MENU_DELETE_ALL = 1;
    private static final int MENU_DELETE = 2;

    private final Handler handler = new Handler();
    private SimMessagesObserver observer;
    private QueryHandler queryHandler;
    private ListView listView;
    private TextView messageView;
    private SimpleCursorAdapter adapter;
    private Cursor cursor;
    /**
     * Starts busy because onCreate begins the first query straight away.
     */
    private int mode = SHOW_BUSY;
    /** Deletes still running; the list is read again when the last one is done. */
    private int pendingDeletes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sim_messages);
        listView = (ListView) findViewById(R.id.sim_messages);
        messageView = (TextView) findViewById(R.id.sim_messages_note);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] {"address", "body"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        queryHandler = new QueryHandler(getContentResolver());
        observer = new SimMessagesObserver(this, handler);
        // Descendants are included, so changes to a single message's child URI also arrive.
        getContentResolver().registerContentObserver(ICC_URI, true, observer);
        readMessages();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        // CursorAdapter.changeCursor closes the cursor it held.
        adapter.changeCursor(null);
        cursor = null;
        super.onDestroy();
    }

    private void readMessages() {
        updateState(SHOW_BUSY);
        // Token and cookie are unused; a null projection asks for all columns.
        queryHandler.startQuery(0, null, ICC_URI, null, null, null, null);
    }

    private void updateState(int state) {
        mode = state;
        // Exactly one of the list and the note is visible at any time.
        listView.setVisibility(state == SHOW_LIST ? View.VISIBLE : View.GONE);
        messageView.setVisibility(state == SHOW_LIST ? View.GONE : View.VISIBLE);
        if (state == SHOW_EMPTY) {
            messageView.setText(R.string.sim_messages_empty);
        } else if (state == SHOW_BUSY) {
            messageView.setText(R.string.sim_messages_busy);
        }
        // Makes onPrepareOptionsMenu run again, so the delete-all item matches the new state.
        invalidateOptionsMenu();
    }

    /** Sets what the screen shows (2: busy, while a delete runs). */
    static void setDeleteMode(ManageSimMessages activity, int state) {
        activity.updateState(state);
    }

    /** Deletes from the SIM every message of the cursor, by its index on the card. */
    static void deleteMessagesFromCursor(ManageSimMessages activity, Cursor cursor) {
        // With nothing to delete, the list is read again so the busy note set by the caller is
        // replaced.
        if (cursor == null || !cursor.moveToFirst()) {
            activity.readMessages();
            return;
        }
        // The indexes are read first: a finished delete reads the list again, which closes its cursor.
        int index = cursor.getColumnIndexOrThrow("index_on_icc");
        java.util.List<String> indexes = new java.util.ArrayList<String>();
        do {
            indexes.add(cursor.getString(index));
        } while (cursor.moveToNext());
        // The list's own cursor stays open because the adapter owns it; any other cursor, such as
        // the dialog's one-row copy, is closed here.
        if (cursor != activity.cursor) {
            cursor.close();
        }
        // The count covers all of them before any delete starts; with three indexes the list is
        // read again only after the third completes.
        activity.pendingDeletes += indexes.size();
        for (String onIcc : indexes) {
            activity.queryHandler.startDelete(0, null, ICC_URI.buildUpon().appendPath(onIcc).build(), null, null);
        }
    }

    static void deleteAllMessages(ManageSimMessages activity) {
        deleteMessagesFromCursor(activity, activity.cursor);
    }

    /** The SIM's messages changed: read them again, unless a delete is still running. */
    static void onMessagesChanged(ManageSimMessages activity) {
        // During a delete, onDeleteComplete does the rereading instead.
        if (activity.pendingDeletes == 0 && !activity.isFinishing()) {
            activity.readMessages();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // Delete-all appears only while the list is shown and has rows.
        if (mode == SHOW_LIST && cursor != null && cursor.getCount() > 0) {
            menu.add(0, MENU_DELETE_ALL, 0, R.string.sim_messages_delete_all);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE_ALL) {
            confirm(R.string.sim_messages_confirm_delete_all, new DeleteAllSimMessagesClickListener(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_DELETE, 0, R.string.sim_messages_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Other items, a missing menu info, or a row no longer in the cursor are passed to the
        // superclass.
        if (item.getItemId() != MENU_DELETE || info == null || cursor == null
                || !cursor.moveToPosition(info.position)) {
            return super.onContextItemSelected(item);
        }
        // The list's cursor is closed when the list is read again: the dialog keeps its own row.
        MatrixCursor one = new MatrixCursor(new String[] {"_id", "index_on_icc"}, 1);
        one.addRow(new Object[] {cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("index_on_icc"))});
        confirm(R.string.sim_messages_confirm_delete, new DeleteMessagesClickListener(this, one));
        return true;
    }

    private void confirm(int message, android.content.DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.sim_messages_confirm_title)
                .setMessage(message)
                .setPositiveButton(R.string.sim_messages_delete, onYes)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private final class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor result) {
            // A result that arrives after the screen is closing has no owner, so it is closed
            // here.
            if (isFinishing() || isDestroyed()) {
                if (result != null) {
                    result.close();
                }
                return;
            }
            cursor = result;
            // The previous cursor is closed by changeCursor.
            adapter.changeCursor(result);
            // A null result counts as empty.
            updateState(result != null && result.getCount() > 0 ? SHOW_LIST : SHOW_EMPTY);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            // The count drops on every completion, even while finishing, but the list is read
            // again only when the count reaches zero.
            if (--pendingDeletes == 0 && !isFinishing()) {
                readMessages();
            }
        }
    }
}
