package com.dorverix.pick;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.R;

import java.util.ArrayList;

/**
 * The app's multi-picker of phone numbers: every phone of the contacts with a check box, a field
 * for a number that is no contact, and "done". The host (its activity, or the one set with
 * setListener) gets the choice through ContactPickListener.
 */
public class ContactPickFragment extends Fragment implements View.OnClickListener {
    private static final String[] PROJECTION = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    private ContactPickListener listener;
    private final ArrayList<Long> phoneIds = new ArrayList<Long>();
    private ArrayAdapter<String> adapter;
    private ListView list;
    private EditText numberInput;

    public void setListener(ContactPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null && activity instanceof ContactPickListener) {
            listener = (ContactPickListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_pick_fragment, container, false);
        list = (ListView) view.findViewById(R.id.pick_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        numberInput = (EditText) view.findViewById(R.id.pick_number);
        view.findViewById(R.id.pick_done).setOnClickListener(this);
        loadPhones();
        return view;
    }

    /** Reads the phones off the main thread, then fills the list. */
    private void loadPhones() {
        final Handler handler = new Handler();
        final android.content.Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Long> ids = new ArrayList<Long>();
                final ArrayList<String> labels = new ArrayList<String>();
                Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
                        Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            ids.add(cursor.getLong(0));
                            String name = cursor.getString(1);
                            labels.add(TextUtils.isEmpty(name) ? cursor.getString(2) : name + "\n" + cursor.getString(2));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneIds.clear();
                        phoneIds.addAll(ids);
                        adapter.clear();
                        adapter.addAll(labels);
                    }
                });
            }
        }, "ContactPickLoad").start();
    }

    /** Done: the checked phones, or else the typed number; nothing chosen cancels. */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        ArrayList<Uri> picked = new ArrayList<Uri>();
        for (int i = 0; i < phoneIds.size(); i++) {
            if (list.isItemChecked(i)) {
                picked.add(ContentUris.withAppendedId(Phone.CONTENT_URI, phoneIds.get(i)));
            }
        }
        String typed = numberInput.getText().toString().trim();
        if (picked.size() == 1 && typed.isEmpty()) {
            listener.onContactPicked(picked.get(0));
        } else if (!picked.isEmpty()) {
            if (!typed.isEmpty()) {
                picked.add(Uri.fromParts("tel", typed, null));
            }
            listener.onContactsPicked(picked.toArray(new Uri[picked.size()]));
        } else if (!typed.isEmpty()) {
            listener.onTextPicked(typed);
        } else {
            listener.onCancelled();
        }
    }
}
