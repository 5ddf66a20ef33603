package com.dorverix.ui;

import android.view.ContextMenu;

import com.dorverix.data.BlacklistEntry;

/** The recipient under a long press in the recipients field. */
final class RecipientMenuInfo implements ContextMenu.ContextMenuInfo {
    final BlacklistEntry recipient;

    RecipientMenuInfo(BlacklistEntry recipient) {
        this.recipient = recipient;
    }
}
