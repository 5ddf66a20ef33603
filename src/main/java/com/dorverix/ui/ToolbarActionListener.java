/*
 * A callback that receives the DropDownItem chosen from the main drop-down menu.
 */
package com.dorverix.ui;

import com.dorverix.lib.ui.DropDownItem;

public interface ToolbarActionListener {
   void onAction(DropDownItem item);
}
