/*
 * Receives the delayed long-press message that FavouriteActivity posts. If the gesture was not
 * marked as moved, it restores the row's normal color and opens a context menu for the favourite
 * at the position carried in arg1. Copy and remove are always offered; forward needs a non-empty
 * address, and reply also needs isMe to be false.
 */
package com.dorverix.favourite;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;

import org.apache.http.util.TextUtils;

final class ItemMenuHandler extends Handler {

    final FavouriteActivity activity;

    ItemMenuHandler(FavouriteActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {

        super.handleMessage(msg);

        if (!activity.moved) {
            Integer id = msg.arg1;
            if (id >= 0) {
                // getChildAt takes an index among the visible children, so the list position is
                // offset by the first visible position; a row scrolled out of view gives null.
                View view = activity.listView.getChildAt(id - activity.listView.getFirstVisiblePosition());
                if (view != null) {
                    view.setBackgroundColor(activity.normalColor);
                }

                FavouriteItem item = (FavouriteItem) activity.favourites.get(id);
                ContextMenuDialog contextMenu = new ContextMenuDialog(activity, view, 0, 0L);
                contextMenu.setHeaderTextResId(R.string.favourite_option_menu);
                // One listener instance serves every menu item and carries the position, so its
                // click handler can find the favourite.
                MenuItemHandler picketMr = new MenuItemHandler(activity, id);
                contextMenu.add(0, 1, 0, R.string.copy_to_clipboard).setOnMenuItemClickListener(picketMr);
                if (activity.favourites != null && activity.favourites.size() > 0) {
                    if (activity.favourites.size() > id && activity.favourites.get(id) != null) {
                        if (!TextUtils.isEmpty(item.address)) {
                            contextMenu.add(0, 2, 0, R.string.forward_message).setOnMenuItemClickListener(picketMr);
                            if (!item.isMe) {
                                contextMenu.add(0, 3, 0, R.string.menu_reply).setOnMenuItemClickListener(picketMr);
                            }
                        }
                    }
                }

                contextMenu.add(0, 4, 0, R.string.remove_favorite).setOnMenuItemClickListener(picketMr);
                contextMenu.show();
            }
        }
    }
}
