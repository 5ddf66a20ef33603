/*
 * Opens the reminder setup screen for the first imported contact, passing its phone number and
 * name as extras. Any other entries are ignored.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;
import android.net.Uri;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.smspopup.provider.RemindersProvider;

final class OpenContactRunnable
  implements Runnable
{
  final ImportContactsRunnable task;
  
  OpenContactRunnable(ImportContactsRunnable task)
  {
    this.task = task;
  }
  
  public final void run()
  {
    // If nothing was imported, no screen opens.
    if ((task.activity.entries == null) || (task.activity.entries.size() == 0)) {
      return;
    }
    BlacklistEntry entry = task.activity.entries.get(0);
    String displayName = entry.getName();
    String phoneNumber = entry.getNumber();
    Uri uri = RemindersProvider.CONTENT_URI;
    // Unlike the row clicks, which pass a row id, this opens with the provider's base uri, so the
    // contact is identified only by the extras.
    Intent intent = ConfigContactsActivity.createIntent(task.activity, uri);
    intent.putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NUMBER", phoneNumber);
    intent.putExtra("com.dorverix.smspopuppro.EXTRA_PHONE_NAME", displayName);
    task.activity.startActivity(intent);
  }
}
