/*
 * Updates a conversation row for a new unread count. A count above zero shows the unread icon and
 * bolds the title unless the item is read. Zero or less hides the icon and removes the bold.
 */
package com.dorverix.ui;

import android.view.View;

import com.dorverix.privatebox.UnreadCountCallback;

final class UnreadCountListener implements UnreadCountCallback {
   final ConversationListItem item;

   UnreadCountListener(ConversationListItem conversationListItem) {
      this.item = conversationListItem;
   }

   @Override
   public final void onUnreadCountChanged(int count) {
      if(count > 0) {
         this.item.unreadIcon.setVisibility(View.VISIBLE);
         // For a count of 3 on a read item, the icon shows but the title's boldness is left as it
         // was.
         if(!this.item.read) {
            this.item.titleView.getPaint().setFakeBoldText(true);
         }
      } else {
         this.item.unreadIcon.setVisibility(View.GONE);
         this.item.titleView.getPaint().setFakeBoldText(false);
      }
   }
}
