package com.dorverix.blocker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.widget.ConversationCursorAdapter;

import java.util.ArrayList;

/**
 * Picks conversations (multi-select, ConversationChoiceModeListener); Add blacklists the first
 * sender of each (ConfirmSelectionListener).
 */
public class BlockerConversationsList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    static ListView listView;
    BaseAdapter adapter;
    View cancelButton;
    View addButton;
    LongSparseArray selectedEntries = new LongSparseArray();
    ArrayList blacklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_conversations_list);
        blacklist = BlockerDatabase.getBlacklist();
        adapter = new ConversationCursorAdapter(this, null, 0);
        listView = (ListView) findViewById(R.id.blocker_list);
        listView.setEmptyView(findViewById(R.id.blocker_empty));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ConversationChoiceModeListener(this, (byte) 0));
        listView.setOnItemClickListener(this);

        ConfirmSelectionListener listener = new ConfirmSelectionListener(this);
        cancelButton = findViewById(R.id.blocker_cancel);
        addButton = findViewById(R.id.blocker_add);
        cancelButton.setOnClickListener(listener);
        addButton.setOnClickListener(listener);

        Conversation.startQuery(new ConversationQueryCallback(this, 0), 1701);
    }

    /** A tap toggles the row, starting the selection mode on the first. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listView.setItemChecked(position, !listView.isItemChecked(position));
    }

    @Override
    protected void onDestroy() {
        ((ConversationCursorAdapter) adapter).changeCursor(null);
        if (listView != null && listView.getContext() == this) {
            listView = null;
        }
        super.onDestroy();
    }
}
