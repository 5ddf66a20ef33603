/*
 * Saves the text typed in an edit dialog to the current reminder contact and shows it as the
 * preference's summary. The label given to the constructor is compared with two string resources
 * to pick the column, either fake_title or fake_content. The row is then updated through the
 * content resolver, using the activity's contactId.
 */
package com.dorverix.smspopup.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.dorverix.R;
import com.dorverix.smspopup.provider.RemindersProvider;

final class FieldEditDialogListener
  implements DialogInterface.OnClickListener
{
  private final String fieldLabel;
  private final EditText editText;
  private final Preference preference;
  final ConfigContactActivity activity;
  
  FieldEditDialogListener(ConfigContactActivity activity, String s, EditText editText, Preference preference)
  {
    this.activity = activity;
    fieldLabel = s;
    this.editText = editText;
    this.preference = preference;
  }
  
  public final void onClick(DialogInterface dialog, int which)
  {
    String key = null;
    if (fieldLabel.equals(this.activity.getString(R.string.reminder_notification_caption)))
    {
      key = "fake_title";
    } else if (fieldLabel.equals(this.activity.getString(R.string.reminder_notification_text))) {
      key = "fake_content";
    }
    ContentValues values = new ContentValues();
    values.put(key, String.valueOf(this.editText.getText()));
    // Only the row for activity.contactId is changed.
    activity.getContentResolver().update(RemindersProvider.getContactUri(activity.contactId), values, null, null);
    // The summary is updated after the update call, whether or not any row changed.
    preference.setSummary(editText.getText());
  }
}
