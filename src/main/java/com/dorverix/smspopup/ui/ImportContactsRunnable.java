/*
 * Turns picked contacts, passed as parcelables, into the activity's entry list, then posts
 * OpenContactRunnable to open the first one. Whatever happens, the pending onDone post is removed
 * and the progress dialog is closed.
 */
package com.dorverix.smspopup.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;

import com.dorverix.data.BlacklistEntryList;

final class ImportContactsRunnable
  implements Runnable
{
  final ConfigContactsActivity activity;
  private final Handler handler;
  private final Runnable onDone;
  private final ProgressDialog progressDialog;
  private final Parcelable[] parcelables;
  
  ImportContactsRunnable(ConfigContactsActivity activity, Handler handler, Runnable onDone, ProgressDialog progressDialog, Parcelable[] parcelables)
  {
    this.activity = activity;
    this.handler = handler;
    this.onDone = onDone;
    this.progressDialog = progressDialog;
    this.parcelables = parcelables;
  }
  
  public final void run()
  {
    try
    {
      activity.entries = BlacklistEntryList.fromParcelables(parcelables);
    }
    finally
    {
      // This runs even when the conversion throws, so the dialog never stays open; in that case
      // the follow-up post is skipped.
      handler.removeCallbacks(onDone);
      progressDialog.dismiss();
    }
    OpenContactRunnable openContactRunnable = new OpenContactRunnable(this);
    handler.post(openContactRunnable);
  }
}
