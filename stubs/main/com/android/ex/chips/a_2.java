// Stand-in for the chips library's recipient adapter (com.android.ex.chips), which no registry serves.
package com.android.ex.chips;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Stands in for the chips library's BaseRecipientAdapter (the obfuscated name a_2): suggests
 * the contacts' phone numbers whose name or number matches what is typed, at most maxResults.
 * queryMode 1 is phone numbers, the only mode used.
 */
public class a_2 extends CursorAdapter {
    private static final String[] PROJECTION = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
    private final int maxResults;

    public a_2(Context context, int maxResults, int queryMode) {
        super(context, null, 0);
        this.maxResults = maxResults;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            return null;
        }
        Uri uri = Phone.CONTENT_FILTER_URI.buildUpon().appendPath(constraint.toString())
                .appendQueryParameter("limit", String.valueOf(maxResults)).build();
        return mContext.getContentResolver().query(uri, PROJECTION, null, null, null);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(1) + " <" + cursor.getString(2) + ">";
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
    }
}
