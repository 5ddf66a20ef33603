/*
 * Each change notification, delivered on the given handler's thread, makes the held QuickTextView
 * refresh itself; the selfChange flag is ignored.
 */
package com.dorverix.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes a QuickTextView when its quick messages change.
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
