/*
 * Wraps ConversationListItem.refreshState for one item so the refresh can be handed around as a
 * Runnable and run later.
 */
package com.dorverix.ui;

final class ConversationListItemRefresher implements Runnable {
   final ConversationListItem item;

   ConversationListItemRefresher(ConversationListItem conversationListItem) {
      this.item = conversationListItem;
   }

   @Override
   public final void run() {
      ConversationListItem.refreshState(this.item);
   }
}
