package com.dorverix.blocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorverix.R;

import java.util.ArrayList;

/**
 * The blocker screen: the blocked numbers and how many messages were blocked.
 */
public class BlockerActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlockerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.blocker_title, BlockerDatabase.getMessageCount()));
        ArrayList<String> rows = new ArrayList<>();
        for (Object o : BlockerDatabase.getBlacklist()) {
            BlacklistEntry entry = (BlacklistEntry) o;
            rows.add(entry.name == null || entry.name.isEmpty() ? entry.phone : entry.name + " " + entry.phone);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
