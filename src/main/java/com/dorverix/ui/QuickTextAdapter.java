/*
 * Shows each quick message as one line of text in the platform's simple list row. The text comes
 * from the cursor's quickmessage_message column.
 */
package com.dorverix.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * The quick messages of a QuickTextView, one text row each.
 */
final class QuickTextAdapter extends CursorAdapter {
    final QuickTextView view;

    QuickTextAdapter(QuickTextView view, Context context, Cursor cursor) {
        // Flags 0 registers no content observer, so the rows change only when a new cursor is
        // given.
        super(context, cursor, 0);
        this.view = view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * This throws if the cursor lacks the quickmessage_message column.
     */
    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        ((TextView) row).setText(cursor.getString(cursor.getColumnIndexOrThrow("quickmessage_message")));
    }
}
