/*
 * Shows the given progress dialog when run, so that showing it can be posted to a Handler like any
 * other task.
 */
package com.dorverix.smspopup.ui;

import android.app.ProgressDialog;

final class ShowProgressRunnable
  implements Runnable
{
  private final ProgressDialog progressDialog;
  final ConfigContactsActivity activity;
  
  ShowProgressRunnable(ConfigContactsActivity activity, ProgressDialog progressDialog)
  {
    this.activity = activity;
    this.progressDialog = progressDialog;
  }
  
  public final void run()
  {
    progressDialog.show();
  }
}
