package com.dorverix.blocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.ContactList;

import java.util.Collections;
import java.util.List;

/**
 * The blacklist: numbers are added from a picked contact, from the senders of chosen
 * conversations (BlockerConversationsList) or typed in; a row's delete icon (tag = phone)
 * removes one.
 */
public class BlockerBlacklistActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_CONTACT = 1;

    ContactList selectedContacts;
    List entries;
    private BlacklistAdapter adapter;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BlockerBlacklistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocker_entries);
        setTitle(R.string.blocker_blacklist);
        adapter = new BlacklistAdapter(this, this, 0, entries);
        ListView listView = (ListView) findViewById(R.id.blocker_list);
        listView.setEmptyView(findViewById(R.id.blocker_empty));
        listView.setAdapter(adapter);
        findViewById(R.id.blocker_add).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BlockerConversationsList adds to the table directly.
        reload();
    }

    private void reload() {
        entries = BlockerDatabase.getBlacklist();
        Collections.sort(entries, new EntryNameComparator(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.blocker_add) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.blocker_add_number)
                    .setItems(R.array.blocker_add_choices, new BlacklistChoiceListener(this))
                    .show();
        } else {
            BlockerDatabase.deleteBlacklistNumber((String) view.getTag());
            reload();
        }
    }

    /** Choice 0: one phone number from the contacts. */
    static void getContact(BlockerBlacklistActivity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_PICK_CONTACT);
    }

    /** Choice 1: the senders of conversations. */
    static void showDialer(BlockerBlacklistActivity activity) {
        activity.startActivity(new Intent(activity, BlockerConversationsList.class));
    }

    /** Choice 2: a number typed in (NumberInputListener). */
    static void getNumber(BlockerBlacklistActivity activity) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.blocker_add_number)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new NumberInputListener(activity, input))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Blacklists selectedContacts, skipping numbers already on the list. */
    static void addSelectedContacts(BlockerBlacklistActivity activity) {
        for (Object o : activity.selectedContacts) {
            Contact contact = (Contact) o;
            String digits = contact.getNumber().replaceAll("\\D+", "");
            boolean listed = false;
            for (Object e : activity.entries) {
                listed |= digits.equals(((BlacklistEntry) e).phone);
            }
            if (!listed) {
                BlacklistEntry entry = new BlacklistEntry();
                entry.name = contact.getName();
                entry.phone = contact.getNumber();
                BlockerDatabase.insertBlacklistEntry(entry);
                activity.reload();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // The contact is read off the main thread; the progress dialog shows only if that is slow.
        Handler handler = new Handler();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.blocker_loading));
        Runnable showDialog = new ShowDialogRunnable(this, dialog);
        handler.postDelayed(showDialog, 500);
        new Thread(new LoadDataRunnable(this, handler, showDialog, dialog,
                new Parcelable[] { data.getData() })).start();
    }
}
