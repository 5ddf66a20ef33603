package com.dorverix.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Re-reads the quick messages when their provider changes.
 */
final class CursorObserver extends ContentObserver {
    final QuickTextView view;

    CursorObserver(QuickTextView view, Handler handler) {
        super(handler);
        this.view = view;
    }

    @Override
    public void onChange(boolean selfChange) {
        view.refresh();
    }
}
