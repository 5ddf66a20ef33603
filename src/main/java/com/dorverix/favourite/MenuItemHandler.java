/*
 * Handles a click in a favourite's context menu by dispatching on the item id that ItemMenuHandler
 * assigned. Id 1 copies the body, 2 forwards it, 3 opens a conversation with its address, and 4
 * removes it from FavouriteDb and refreshes the list. The favourite is looked up by the stored
 * position when the click happens, and every action except a forward without an address logs an
 * analytics event.
 */
package com.dorverix.favourite;

import android.content.Intent;
import android.view.MenuItem;

import com.tracking.analytics.Analytics;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.util.MessageUtils;

import org.apache.http.util.TextUtils;

final class MenuItemHandler implements MenuItem.OnMenuItemClickListener {

    final FavouriteActivity activity;
    private int position;

    public MenuItemHandler(FavouriteActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public final boolean onMenuItemClick(MenuItem item) {

        int menuId = item.getItemId();
        // The position is resolved against the current list at click time, so it relies on the
        // list being unchanged since the menu opened.
        FavouriteItem fItem = (FavouriteItem) activity.favourites.get(position);
        switch (menuId) {
            case 1: //menuCopyId
                MessageUtils.copyToClipboard(activity, fItem.body);
                Analytics.logEvent(activity, "Favorite_click_copy");
                break;

            case 2: //menuForwardId
                String address = fItem.address;
                if (!TextUtils.isEmpty(address)) {
                    boolean isPrivate = PrivateBoxChecker.isExistPhone(address);
                    // The private-box flag is passed to createComposeIntent as 1 when
                    // PrivateBoxChecker finds the address and 0 otherwise.
                    Intent intent = ComposeMessageActivity.createComposeIntent(activity, 0L, isPrivate ? 1 : 0);
                    intent.putExtra("exit_on_sent", true);
                    intent.putExtra("forwarded_message", true);
                    String body = fItem.body;
                    intent.putExtra("sms_body", body);
                    // Setting the class name sends the compose intent to the forward screen, which
                    // receives the body in sms_body.
                    intent.setClassName(activity, "com.dorverix.ui.ForwardMessageActivity");
                    activity.startActivity(intent);
                    Analytics.logEvent(activity, "Favorite_click_forward");
                } else {
                    // With no address nothing is started, and the click is reported as handled
                    // without logging an event.
                    return true;
                }
                break;

            case 3: //menuReplyId
                String address_2 = fItem.address;
                if (!TextUtils.isEmpty(address_2)) {
                    Intent intent_2 = AvatarImageLoader.buildConversationIntent(activity, address_2,
                            PrivateBoxChecker.isExistPhone(address_2) ? 1 : 0);
                    activity.startActivity(intent_2);
                }
                // Logged even when the address is empty and no conversation is opened.
                Analytics.logEvent(activity, "Favorite_click_reply");
                break;

            case 4: //menuRemoveId
                // Removes the favourite by its database id; refresh then reloads the list and
                // notifies the adapter.
                String favouriteId = String.valueOf(fItem.favouriteId);
                FavouriteDb.removeFavourite(favouriteId);
                activity.refresh();
                Analytics.logEvent(activity, "Favorite_click_remove");
                break;
        }

        return false;
    }
}
