/*
 * Checks whether the first recipient of the item's conversation has a row with the same display
 * name in the reminders provider. It reports 1 for a match and 0 otherwise through the item's
 * updateHandler.
 */
package com.dorverix.ui;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.smspopup.provider.RemindersProvider;

final class ContactNameLookupTask implements Runnable {
   final ConversationListItem item;

   ContactNameLookupTask(ConversationListItem conversationListItem) {
      this.item = conversationListItem;
   }

   @Override
   public final void run() {
      // With no conversation or no recipients, no message is sent at all.
      if(this.item.conversation != null && this.item.conversation.getRecipients() != null && this.item.conversation.getRecipients().size() > 0) {
         BlacklistEntry entry = this.item.conversation.getRecipients().get(0);
         String displayName = entry.getName();
         String number = entry.getNumber();
         Uri uri = RemindersProvider.CONTENT_URI;
         // Every row of the provider is fetched with no projection or filter, and the match is
         // searched in Java.
         Cursor cursor = this.item.context.getContentResolver().query(uri, null, null, null, null);
         if(!TextUtils.isEmpty(number) && cursor != null && cursor.getCount() > 0 && !TextUtils.isEmpty(displayName)) {
            // Shows the icon when a row with the same display name exists
            while(!cursor.isLast()) {
               // The cursor starts before the first row, so moving before each check visits rows 0
               // to count-1. With 3 rows it checks positions 0, 1 and 2 and stops once it sits on
               // the last.
               cursor.moveToNext();
               if(displayName.equals(cursor.getString(cursor.getColumnIndex("contact_displayname")))) {
                  this.item.updateHandler.sendEmptyMessage(1);
                  cursor.close();
                  return;
               }
            }
         }

         if(cursor != null) {
            cursor.close();
         }

         // Reached on no match, an empty name or number, or a null or empty cursor. The cursor is
         // closed first whenever it exists.
         this.item.updateHandler.sendEmptyMessage(0);
      }

   }
}
