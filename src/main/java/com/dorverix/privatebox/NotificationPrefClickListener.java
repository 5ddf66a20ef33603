/*
 * Opens a text-entry dialog for the fake notification title or content preference. It prefills the
 * field from the default shared preferences, falling back to built-in default text. It then hands
 * the field and the key to FakeTextSaveListener, which stores the edited text when OK is tapped.
 */
package com.dorverix.privatebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorverix.R;

final class NotificationPrefClickListener implements Preference.OnPreferenceClickListener {
    final PrivateBoxNotificationContactActivity activity;

    NotificationPrefClickListener(PrivateBoxNotificationContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflater.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText textField = (EditText) textEntryView.findViewById(R.id.edit);

        String prefKey = preference.getKey();
        // Title and prefill are chosen by key; any other key leaves the dialog untitled and the
        // field as inflated, but OK would still save under that key.
        if (prefKey.equals("pb_pref_fake_notification_title_key")) {
            builder.setTitle(activity.getString(R.string.spy_notif_title));
            textField.setText(sharedPreferences.getString("pb_pref_fake_notification_title_key", "New message"));
        } else if (prefKey.equals("pb_pref_fake_notification_content_key")) {
            builder.setTitle(activity.getString(R.string.spy_notif_content));
            textField.setText(sharedPreferences.getString("pb_pref_fake_notification_content_key", "You have new message"));
        }

        // Puts the cursor after the prefilled text so typing appends.
        textField.setSelection(textField.getText().length());
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok, new FakeTextSaveListener(activity, textField, prefKey));
        builder.show();
        // Returning false reports the click as not handled, so the preference's own click
        // processing still runs.
        return false;
    }
}
