/*
 * Handles clicks on a conversation row's contact badge. Read items open the stranger notification
 * settings, and other items open IndividualSettingActivity for the conversation's single
 * recipient. Clicks on any other view are ignored.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.view.View;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.IndividualData;
import com.dorverix.ui.settings.StrangerNotificationConfigActivity;

final class ConversationListItemClickListener implements View.OnClickListener {
   final ConversationListItem item;

   ConversationListItemClickListener(ConversationListItem conversationListItem) {
      this.item = conversationListItem;
   }

   @Override
   public final void onClick(View view) {
      if(view == this.item.contactBadge) {
         if(this.item.read) {
            StrangerNotificationConfigActivity.start(this.item.getContext());
         } else {
            IndividualData data = new IndividualData();
            // Only conversations with exactly one recipient qualify. For zero or several
            // recipients, or a null entry, the click does nothing.
            if(this.item.conversation != null && this.item.conversation.getRecipients() != null && this.item.conversation.getRecipients().size() == 1) {
               BlacklistEntry entry = this.item.conversation.getRecipients().get(0);
               if(entry != null) {
                  String displayName = entry.getName();
                  String number = entry.getNumber();
                  data.setDisplayName(displayName);
                  data.setNumber(number);
                  data.setThreadId(this.item.conversation.getThreadId());
                  data.setContactId(entry.getContactId());
                  data.setPhotoId(entry.getPhotoId());
                  // The conversation's message count is cast to int, so a value above
                  // Integer.MAX_VALUE would wrap.
                  data.setMessageCount((int)this.item.conversation.getMessageCount());
                  Intent intent = new Intent();
                  // IndividualData travels as the "data" extra, so IndividualSettingActivity must
                  // read it under that key.
                  intent.putExtra("data", data);
                  intent.setClass(this.item.context, IndividualSettingActivity.class);
                  this.item.context.startActivity(intent);
               }
            }
         }

      }
   }
}
