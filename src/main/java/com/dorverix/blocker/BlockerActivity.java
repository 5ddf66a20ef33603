package com.dorverix.blocker;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.util.SyncDbHelper;
import com.dorverix.widget.ChangeListener;

/**
 * The blocker screen: the blocked messages (table blocker_meaasge), newest first. A tap opens one,
 * whose dialog can restore it to the inbox; the menu clears them all or opens the blocker settings.
 * The list is queried again when BlockerDatabase.insertMessage or a restore notifies CONTENT_URI.
 */
public class BlockerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** Notified when a message is blocked; the list's cursor watches it. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorverix.blocker/blocker_meaasge");

    private static final int MENU_CLEAR = 1;
    private static final int MENU_SETTINGS = 2;

    Cursor cursor;
    CursorAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlockerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new CloseClickListener(this));

        ListView listView = (ListView) findViewById(R.id.blocker_list);
        listView.setEmptyView(findViewById(R.id.blocker_empty));
        cursor = queryMessages();
        MessageAdapter messageAdapter = new MessageAdapter(this, cursor);
        messageAdapter.listener = new BlockerCursorRefresher(this);
        adapter = messageAdapter;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** All blocked messages, newest first; the title shows how many. */
    Cursor queryMessages() {
        Cursor messages;
        // BlockerDatabase closes the database after each call, so the rows are read (getCount
        // fills the cursor's window) under the same lock.
        synchronized (SyncDbHelper.lock) {
            SQLiteDatabase database = SyncDbHelper.getInstance().getReadableDatabase();
            messages = database.query("blocker_meaasge", null, null, null, null, null, "date DESC");
            setTitle(getString(R.string.blocker_title, messages.getCount()));
        }
        messages.setNotificationUri(getContentResolver(), CONTENT_URI);
        return messages;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor row = (Cursor) adapter.getItem(position);
        BlockerData data = MessageAdapter.toData(row);
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(row, values);
        new AlertDialog.Builder(this)
                .setTitle(data.getNumber())
                .setMessage(data.getContent() + "\n\n"
                        + DateUtils.formatDateTime(this, data.getDate(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.blocker_restore, new RestoreMessageListener(this, values))
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CLEAR, 0, R.string.blocker_clear_all);
        menu.add(0, MENU_SETTINGS, 1, R.string.blocker_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_CLEAR:
            new AlertDialog.Builder(this)
                    .setMessage(R.string.blocker_clear_confirm)
                    .setPositiveButton(android.R.string.ok, new ClearConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        case MENU_SETTINGS:
            BlockerPreferenceActivity.launch(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rows of blocker_meaasge: sender, date and body. */
    static final class MessageAdapter extends CursorAdapter {
        ChangeListener listener;

        MessageAdapter(Context context, Cursor cursor) {
            super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        }

        static BlockerData toData(Cursor cursor) {
            BlockerData data = new BlockerData();
            data.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            data.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
            data.setContent(cursor.getString(cursor.getColumnIndexOrThrow("body")));
            data.setServiceCenter(cursor.getString(cursor.getColumnIndexOrThrow("service_center")));
            data.setSimId(cursor.getInt(cursor.getColumnIndexOrThrow("sim_id")));
            data.setMode(cursor.getString(cursor.getColumnIndexOrThrow("mode")));
            return data;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.blocker_message_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            BlockerData data = toData(cursor);
            ((TextView) view.findViewById(R.id.blocker_msg_address)).setText(data.getNumber());
            ((TextView) view.findViewById(R.id.blocker_msg_date)).setText(DateUtils.formatDateTime(context,
                    data.getDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            ((TextView) view.findViewById(R.id.blocker_msg_body)).setText(data.getContent());
        }

        @Override
        protected void onContentChanged() {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }
}
