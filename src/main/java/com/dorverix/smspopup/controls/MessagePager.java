/*
 * Keeps its own list of ContactItem, one per unread message, next to the ViewPager. Two optional
 * listeners hear about changes. DataChangeListener is told after each setItems or successful
 * removeItem, with the current page and the new count. PageSelectListener is told on each page
 * switch, with the position and the count. Both listener fields are read when an event fires, so
 * they can be set at any time.
 */
package com.dorverix.smspopup.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorverix.smspopup.provider.ContactItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The pop-up's pager: one page per unread message.
 */
public class MessagePager extends ViewPager {
    private final ArrayList<ContactItem> items = new ArrayList<ContactItem>();
    private DataChangeListener dataChangeListener;
    private PageSelectListener pageSelectListener;

    public MessagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so page switches are reported even before any listener is
        // set; the null check handles that case.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelected(position, items.size());
                }
            }
        });
    }

    public void setItems(ArrayList<ContactItem> list) {
        // Copies the given list, so later changes to it do not reach the pager. A null list throws
        // from addAll after the clear, leaving the pager empty.
        items.clear();
        items.addAll(list);
        notifyChanged();
    }

    /** Takes one message out (read, replied to or deleted). */
    public void removeItem(int position) {
        // An out-of-range position is ignored, and no change is reported.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyChanged();
        }
    }

    public List<ContactItem> getItems() {
        // Returns the live list; changes made through it skip notifyChanged.
        return items;
    }

    public ContactItem getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    /** The message on the page shown, or null when there is none. */
    public ContactItem getCurrentContact() {
        int position = getCurrentItem();
        // Guards a page index at or past the end of the list. For example, page 2 with two items
        // left gives null.
        return position < items.size() ? items.get(position) : null;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        dataChangeListener = listener;
    }

    public void setPageSelectListener(PageSelectListener listener) {
        pageSelectListener = listener;
    }

    private void notifyChanged() {
        if (dataChangeListener != null) {
            // The page is read at call time, before the pager has had a chance to move after a
            // removal.
            dataChangeListener.onDataChanged(getCurrentItem(), items.size());
        }
    }
}
