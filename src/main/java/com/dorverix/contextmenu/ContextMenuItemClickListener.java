/*
 * Dispatches a click on a dialog row to the matching item, then dismisses the dialog in every
 * case.
 */
package com.dorverix.contextmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

final class ContextMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ContextMenuDialog dialog;
    private final int position;
    ContextMenuItemClickListener(ContextMenuDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id) {
        // The adapter exists only after show, and an item is dispatched only when the dialog has
        // an owner activity.
        if (dialog.adapter != null) {
            final Activity context = dialog.getOwnerActivity();
            if (context != null) {
                final ContextMenuItem item = (ContextMenuItem) dialog.adapter.getItem(index);
                // Menu info and position are attached first, so the intent launch and both
                // callbacks can see them.
                item.setMenuInfo(dialog.menuInfo);
                item.setPosition(position);
                
                Intent intent = item.getIntent();
                if (intent != null) {
                    dialog.getContext().startActivity(intent);
                }
                
                final MenuItem.OnMenuItemClickListener clickListener = item.clickListener;
                if (clickListener != null) {
                    // The return value is ignored; the activity's onContextItemSelected still runs
                    // afterwards.
                    clickListener.onMenuItemClick(item);
                }

                context.onContextItemSelected(item);
            }
        }
        
        dialog.dismiss();
    }
}
