/*
 * Cursor adapter for contact auto-completion. Each row, and each suggestion the user picks, shows
 * column 1 of the cursor. Filtering runs either the supplied filter query provider or a contacts
 * filter query on the typed text.
 */
package com.dorverix.smspopup.ui;

import android.widget.CursorAdapter;

public final class ContactSuggestAdapter extends CursorAdapter {
    private android.content.ContentResolver contentResolver;
  
    public ContactSuggestAdapter(android.content.Context context, android.database.Cursor cursor) {
        super(context, null, false);
        this.contentResolver =
        context.getContentResolver();
    }

    @Override
    public final android.view.View newView(android.content.Context context, android.database.Cursor cursor, android.view.ViewGroup viewgroup) {
        // Each row is a one-line dropdown item whose text is column 1; bindView fills recycled
        // rows the same way.
        android.widget.TextView textview = (android.widget.TextView)android.view.LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, viewgroup, false);
        textview.setText(cursor.getString(1));
        return textview;
    }

    @Override
    public final void bindView(android.view.View view, android.content.Context context, android.database.Cursor cursor) {
        ((android.widget.TextView)view).setText(cursor.getString(1));
    }

    @Override
    public final CharSequence convertToString(android.database.Cursor cursor) {
        // This string replaces the typed text when a suggestion is picked.
        return cursor.getString(1);
    }

    @Override
    public final android.database.Cursor runQueryOnBackgroundThread(CharSequence charsequence) {
        // A set FilterQueryProvider takes precedence; otherwise a null constraint becomes an empty
        // string, which is URI-encoded and appended to the contacts filter URI.
        if(getFilterQueryProvider() != null)
            return getFilterQueryProvider().runQuery(charsequence);
        else
            return contentResolver.query(android.net.Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_FILTER_URI, android.net.Uri.encode(charsequence != null ? charsequence.toString() : "")), ConfigContactsActivity.CONTACTS_PROJECTION, null, null, null);
    }  
}
