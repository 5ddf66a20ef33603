/*
 * Runs a task through ProgressDialogTask on the shared AsyncTask thread pool. It also owns the
 * progress dialog, handler and show runnable that this work shares.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

public final class ProgressDialogHelper {
   final Activity activity;
   final Handler handler;
   /**
    * Despite its name, this runnable shows progressDialog when one exists.
    */
   Runnable hideRunnable = new ProgressDialogShowTask(this);
   ProgressDialog progressDialog;

   public ProgressDialogHelper(Activity activity) {
      this.activity = activity;
      // Created on the constructing thread, so posted runnables run on that thread's Looper.
      this.handler = new Handler();
   }

   public final void showProgress(Runnable task, Runnable onDone, int delayMs) {
      (new ProgressDialogTask(this, delayMs, onDone))
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Runnable[]{task});
   }

   public final void dismissProgress() {
      // The pending show is removed first so a dialog does not appear after dismissal. With no
      // dialog, only that removal happens.
      this.handler.removeCallbacks(this.hideRunnable);
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }
      this.progressDialog = null;
   }
}
