/*
 * Calls ManageSimMessages.onMessagesChanged on every content change, on the given handler's
 * thread; selfChange is ignored.
 */
package com.dorverix.ui;

import android.database.ContentObserver;
import android.os.Handler;

final class SimMessagesObserver extends ContentObserver {
   final ManageSimMessages messages;

   SimMessagesObserver(ManageSimMessages manageSimMessages, Handler handler) {
      super(handler);
      this.messages = manageSimMessages;
   }

   @Override
   public final void onChange(boolean selfChange) {
      ManageSimMessages.onMessagesChanged(this.messages);
   }
}
