/*
 * Tells the list view's adapter that its data changed so visible rows rebind. It does nothing
 * while baseAdapter is still null.
 */
package com.dorverix.ui;

final class ConversationListRefreshTask implements Runnable {
   final ConversationListListView view;

   ConversationListRefreshTask(ConversationListListView conversationListListView) {
      this.view = conversationListListView;
   }

   @Override
   public final void run() {
      if(((ConversationListListView)this.view).baseAdapter != null) {
         ((ConversationListListView)this.view).baseAdapter.notifyDataSetChanged();
      }
   }
}
