package com.dorverix.privatebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.ui.RecipientsEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The private contacts: their messages go to the private box. A contact is added from the
 * contact picker or as a typed number, which also moves its conversation into the box; the row's
 * delete icon removes it and moves its conversation back out.
 */
public class PrivateBoxContactActivity extends Activity implements View.OnClickListener {
    ProgressDialog progressDialog;
    BlacklistEntryList contactList;
    int lastIndex = -1;
    BlacklistEntryList threads;
    ArrayList recipients = new ArrayList();
    RecipientsEditor recipientsEditor;
    private PrivateBoxContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_box_contact_activity);
        adapter = new PrivateBoxContactAdapter(this, this, 0, recipients);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.rightButton).setOnClickListener(this);
        loadRecipients();
    }

    /** Reads the private contacts, ordered by number. */
    void loadRecipients() {
        ArrayList entries = new ArrayList(PrivateBoxChecker.getAllContacts().entrySet());
        Collections.sort(entries, new ContactComparator(this));
        recipients.clear();
        for (Object o : entries) {
            Map.Entry entry = (Map.Entry) o;
            ContactItem item = new ContactItem(this, (byte) 0);
            item.number = (String) entry.getKey();
            item.name = (String) entry.getValue();
            recipients.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightButton) {
            new AlertDialog.Builder(this)
                    .setItems(new CharSequence[] {getString(R.string.pb_add_from_contacts),
                            getString(R.string.pb_add_number)}, new PrivateBoxContactDialogListener(this))
                    .show();
            return;
        }
        // A row's delete icon: its tag is "number,position".
        String number = ((String) v.getTag()).split(",")[0];
        ArrayList numbers = new ArrayList();
        numbers.add(number);
        PrivateBoxChecker.removeContacts(numbers);
        BlacklistEntryList entries = new BlacklistEntryList();
        entries.add(new BlacklistEntry(number, number));
        new MoveToPrivateBoxTask(this, entries, false, new ContactsChangedCallback()).execute();
        loadRecipients();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Parcelable[] uris = data.getParcelableArrayExtra("com.dorverix.extra.PHONE_URIS");
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.pb_loading_contacts));
        Handler handler = new Handler();
        // The dialog shows only when reading the picked contacts takes long.
        Runnable show = new ShowProgressRunnable(this, dialog);
        handler.postDelayed(show, 500);
        new Thread(new LoadContactsRunnable(this, handler, show, dialog, uris)).start();
    }

    void resetContacts() {
        contactList = null;
        lastIndex = -1;
    }

    /** The picked contacts are read: they are the ones to add. */
    void onContactsLoaded() {
        threads = contactList;
        processNext();
    }

    /**
     * Adds the pending contacts (threads) to the private contacts and moves their conversations
     * into the box.
     */
    void processNext() {
        if (threads == null || threads.isEmpty()) {
            return;
        }
        HashMap map = new HashMap();
        for (Object o : threads) {
            BlacklistEntry entry = (BlacklistEntry) o;
            map.put(entry.getNumber(), entry.getName());
        }
        PrivateBoxChecker.addContacts(map);
        new MoveToPrivateBoxTask(this, threads, true, new ContactsChangedCallback()).execute();
        threads = null;
        loadRecipients();
    }

    /** Asks for a number to add; NumberInputDialogListener adds it. */
    static void showAddNumberDialog(PrivateBoxContactActivity activity) {
        EditText text = new EditText(activity);
        text.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pb_add_number)
                .setView(text)
                .setPositiveButton(android.R.string.ok, new NumberInputDialogListener(activity, text))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A typed number replaces any picked contacts not yet added. */
    static void clearPickedContacts(PrivateBoxContactActivity activity) {
        activity.resetContacts();
    }

    private final class ContactsChangedCallback implements PrivateBoxCallback {
        @Override
        public void onDone() {
            loadRecipients();
        }
    }
}
