/*
 * Clickable span that opens MessageListItem's copy dialog for its stored address on tap; a null or
 * empty address, or a null context, makes the tap do nothing.
 */
package com.dorverix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

final class MessageLinkSpan extends ClickableSpan {
    private String address;
    private Context context;

    public MessageLinkSpan(Context c, String addr) {
        context = c;
        address = addr;
    }

    @Override
    public final void onClick(View widget) {
        if (!TextUtils.isEmpty(address) && context != null)
        	MessageListItem.showCopyDialog(context, address);
    }
}
