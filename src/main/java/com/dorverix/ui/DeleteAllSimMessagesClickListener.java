/*
 * Positive button of the delete-all confirm: switches the screen to its busy note, starts deleting
 * every listed SIM message, then closes the dialog.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

/**
 * Deletes all SIM messages after setting delete mode 2.
 */
final class DeleteAllSimMessagesClickListener implements DialogInterface.OnClickListener {
   final ManageSimMessages messages;

   DeleteAllSimMessagesClickListener(ManageSimMessages manageSimMessages) {
      this.messages = manageSimMessages;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The busy state also drops the delete-all menu item until the list is read again.
      ManageSimMessages.setDeleteMode(this.messages, ManageSimMessages.SHOW_BUSY);
      ManageSimMessages.deleteAllMessages(this.messages);
      dialog.dismiss();
   }
}
