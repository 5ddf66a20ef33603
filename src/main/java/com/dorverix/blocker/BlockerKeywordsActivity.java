/*
 * Lists the blocker's keywords from BlockerDatabase and lets the user add or delete them. The list
 * is bound, with an empty view, to a KeywordAdapter that gets this activity as its click listener,
 * so one onClick serves both the add button and the rows' delete views. Adding hands the typed
 * text to KeywordAddListener; deleting removes the keyword in the clicked view's tag and reloads
 * the list.
 */
package com.dorverix.blocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;

import java.util.List;

/**
 * The blocker's keywords: the add button asks for one (KeywordAddListener), a row's delete icon
 * (tag = keyword) removes it.
 */
public class BlockerKeywordsActivity extends AppCompatActivity implements View.OnClickListener {

    List keywords;
    ArrayAdapter adapter;

    /**
     * No extras are passed; the screen takes all its data from BlockerDatabase.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, BlockerKeywordsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocker_entries);
        setTitle(R.string.blocker_keywords);
        keywords = BlockerDatabase.getKeywords();
        adapter = new KeywordAdapter(this, this, 0, keywords);
        ListView listView = (ListView) findViewById(R.id.blocker_list);
        listView.setEmptyView(findViewById(R.id.blocker_empty));
        listView.setAdapter(adapter);
        findViewById(R.id.blocker_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not the add button is treated as a delete, so every other view wired
        // to this listener must carry its keyword as a String tag.
        if (view.getId() == R.id.blocker_add) {
            EditText input = new EditText(this);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.blocker_add_keyword)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new KeywordAddListener(this, input))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            BlockerDatabase.deleteKeyword((String) view.getTag());
            keywords = BlockerDatabase.getKeywords();
            adapter.notifyDataSetChanged();
        }
    }
}
