/*
 * Shows the helper's progress dialog if it still exists; after dismissProgress has cleared it,
 * running this does nothing.
 */
package com.dorverix.ui;

final class ProgressDialogShowTask implements Runnable {
   final ProgressDialogHelper helper;

   ProgressDialogShowTask(ProgressDialogHelper progressDialogHelper) {
      this.helper = progressDialogHelper;
   }

   @Override
   public final void run() {
      if(this.helper.progressDialog != null) {
         this.helper.progressDialog.show();
      }
   }
}
