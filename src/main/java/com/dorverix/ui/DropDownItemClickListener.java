/*
 * Handles a pick in the drop-down menu. It stores the position on the activity, passes the
 * matching DropDownItem to the activity's menu handler, then closes the popup.
 */
package com.dorverix.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dorverix.lib.ui.DropDownItem;

final class DropDownItemClickListener implements AdapterView.OnItemClickListener {
   final DropDownMenu popup;

   DropDownItemClickListener(DropDownMenu dropDownMenu) {
      this.popup = dropDownMenu;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.popup.activity.setLastScrollPosition(position);
      // Without a handler or adapter the action is skipped, but the position is still saved and
      // the popup still dismissed.
      if(this.popup.activity.menuHandler != null && this.popup.activity.dropDownAdapter != null) {
         ToolbarActionListener listener = this.popup.activity.menuHandler;
         Object item = this.popup.activity.dropDownAdapter.getItem(position);
         listener.onAction((DropDownItem)item);
      }

      this.popup.dismiss();
   }
}
