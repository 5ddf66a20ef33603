/*
 * Maps drop-down item ids to main screen actions. 101 marks all conversations read when the list
 * fragment exists, 102 asks to confirm clearing data, and 103 opens the stranger notification
 * settings. Any other id is ignored.
 */
package com.dorverix.ui;

import com.dorverix.lib.ui.DropDownItem;
import com.dorverix.ui.settings.StrangerNotificationConfigActivity;
import com.dorverix.util.ClearDataTask;

final class MainMenuActionListener implements ToolbarActionListener {
   final MainActivity activity;

   MainMenuActionListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onAction(DropDownItem item) {
      int id = item.id;
      switch(id) {
      case 101:
         if(this.activity.conversationManager != null) {
            this.activity.conversationManager.markAllRead();
         }
         break;
      case 102:
         ClearDataTask.showConfirmDialog(this.activity);
         break;
      case 103:
         StrangerNotificationConfigActivity.start(this.activity);
         break;
      default:
         break;
      }

   }
}
