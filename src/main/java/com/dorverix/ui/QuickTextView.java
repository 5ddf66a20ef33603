/*
 * Shows a list of quick text messages read from a content provider, or a text in place of the list
 * when there are none. onFinishInflate queries the provider once, binds the cursor to the list
 * through QuickTextAdapter, and wires row clicks and the add button. refresh queries again and
 * swaps the new cursor into the adapter. A content observer is registered only while the view is
 * attached. Tapping a row runs the select callback and then hands the row's text to the click
 * listener, and release closes the cursor and detaches the adapter.
 */
package com.dorverix.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.smspopup.provider.QuickMessageUris;

public class QuickTextView extends LinearLayout implements AdapterView.OnItemClickListener {
    TextView emptyView;
    ListView listView;
    private Cursor cursor;
    private QuickTextAdapter adapter;
    /**
     * Created with the view and registered for CONTENT_URI and its descendants in
     * onAttachedToWindow, then unregistered in onDetachedFromWindow, so it listens only while
     * attached.
     */
    private ContentObserver observer = new CursorObserver(this, new Handler());
    private TextChangeListener clickListener;
    private Runnable selectCallback;

    public QuickTextView(Context context) {
        this(context, null);
    }

    public QuickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setClickListener(TextChangeListener listener) {
        clickListener = listener;
    }

    /**
     * The child views exist only after inflation, so listView and emptyView stay null until this
     * runs; refresh relies on that null check.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyView = (TextView) findViewById(R.id.emptyText);
        listView = (ListView) findViewById(R.id.list);
        cursor = getContext().getContentResolver().query(QuickMessageUris.CONTENT_URI, null, null, null, null);
        // Visibility depends only on the cursor's row count, so it can be set before the adapter
        // is attached.
        showList(cursor);
        listView.setOnItemClickListener(this);
        adapter = new QuickTextAdapter(this, getContext(), cursor);
        listView.setAdapter(adapter);
        ((Button) findViewById(R.id.btnAdd)).setOnClickListener(new InsertClickListener(this));
    }

    private void showList(Cursor cursor) {
        // A null cursor from the query is treated the same as zero rows, which shows the empty
        // text.
        if (cursor == null || cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** Reads the quick messages again, e.g. after they were edited. */
    public final void refresh() {
        // Before inflation, and after release, listView is null and so is the adapter or cursor,
        // so the call does nothing.
        if (listView == null) {
            return;
        }
        Cursor fresh = getContext().getContentResolver().query(QuickMessageUris.CONTENT_URI, null, null, null, null);
        adapter.changeCursor(fresh);
        // The field follows the adapter's current cursor so that release closes the one in use.
        cursor = fresh;
        showList(fresh);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(QuickMessageUris.CONTENT_URI, true, observer);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    public final void setSelectCallback(Runnable runnable) {
        selectCallback = runnable;
    }

    /**
     * Rows that are not TextViews are ignored; for text rows the select callback runs before the
     * listener gets the text.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if (view == null || !(view instanceof TextView))
            return;
        if (selectCallback != null)
            selectCallback.run();
        CharSequence charsequence = ((TextView) view).getText();
        if (clickListener != null)
            clickListener.onTextChanged(charsequence);
    }

    /**
     * Nulling both fields makes a second release a no-op and turns later refresh calls into
     * no-ops.
     */
    public final void release() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }
}
