/*
 * Extends a conversation list view so that the C key shortcut copies the selected message's text
 * to the clipboard, and so that height changes are reported to one registered listener. Any other
 * key, or a C press with nothing copyable selected, goes to the parent's shortcut handling.
 */
package com.dorverix.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public final class MessageListView extends ConversationListListView {
    private PositionListener sizeListener;

    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_C:
            MessageListItem messageItem = (MessageListItem) this.getSelectedView();
            if (messageItem != null) {
                MessageInfo ce = messageItem.getMessage();
                if (ce != null && ce.canCopy()) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);

                    cm.setText(ce.text);
                    // The break is reached only after a copy; otherwise control falls through into
                    // default so the parent still handles the key.
                    break;
                }
            }
        default:
            handled = super.onKeyShortcut(keyCode, event);
            break;
        }
        return handled;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            // Only heights are passed on, so a change of width alone still calls the listener,
            // with equal new and old values.
            sizeListener.onPositionChanged(h, oldh);
        }
    }

    final void setSizeListener(PositionListener listener) {
        sizeListener = listener;
    }

}
