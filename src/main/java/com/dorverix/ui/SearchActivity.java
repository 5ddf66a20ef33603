/*
 * Runs one query over the SMS store for bodies that contain the query text, newest first, and
 * shows each match as "name: body" in a plain list. threadIds is filled in step with the rows, so
 * a row's position is also its index into threadIds, which onItemClick uses to open that
 * conversation.
 */
package com.dorverix.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.SmsMmsDbManager;

import java.util.ArrayList;

/**
 * Lists the SMS whose text contains the query (extra "query"), newest first; a row opens its
 * thread.
 */
public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final ArrayList<Long> threadIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("query");
        setTitle(getString(R.string.search_title, query));
        ArrayList<String> rows = new ArrayList<>();
        // The query is wrapped in % for LIKE, so a % or _ inside the typed text also acts as a
        // wildcard.
        Cursor cursor = SmsMmsDbManager.query2(this, Uri.parse("content://sms"),
                new String[] { "thread_id", "address", "body" }, "body LIKE ?",
                new String[] { "%" + query + "%" }, "date DESC", 0);
        // A null cursor leaves the list empty; the finally block closes the cursor even if reading
        // a row fails.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    threadIds.add(cursor.getLong(0));
                    rows.add(Contact.get(cursor.getString(1), true).getName() + ": " + cursor.getString(2));
                }
            } finally {
                cursor.close();
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(ComposeMessageActivity.createComposeIntent(this, threadIds.get(position), 0));
    }
}
