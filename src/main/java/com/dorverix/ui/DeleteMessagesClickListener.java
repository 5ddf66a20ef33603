/*
 * A dialog button handler that deletes the messages held by a cursor through ManageSimMessages and
 * then closes the dialog.
 */
package com.dorverix.ui;

import android.content.DialogInterface;
import android.database.Cursor;

final class DeleteMessagesClickListener implements DialogInterface.OnClickListener {
   final ManageSimMessages messages;
   private final Cursor sourceCursor;

   /**
    * The cursor is fixed at construction, so every click deletes from the cursor given here.
    */
   DeleteMessagesClickListener(ManageSimMessages manageSimMessages, Cursor cursor) {
      this.messages = manageSimMessages;
      this.sourceCursor = cursor;
   }

   /**
    * The which argument is ignored, so any button wired to this listener triggers the deletion.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The busy state is set before deleting, the same as in DeleteAllSimMessagesClickListener.
      ManageSimMessages.setDeleteMode(this.messages, ManageSimMessages.SHOW_BUSY);
      ManageSimMessages.deleteMessagesFromCursor(this.messages, this.sourceCursor);
      dialog.dismiss();
   }
}
