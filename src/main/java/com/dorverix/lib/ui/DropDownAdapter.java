/*
 * Shows a list of DropDownItem as single-line activated rows; the list is kept by reference, so
 * changes to it appear only after the adapter is notified.
 */
package com.dorverix.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a drop-down menu: the entry's title; a checked entry is shown activated.
 */
public final class DropDownAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<DropDownItem> items;

    public DropDownAdapter(Context context, List<DropDownItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DropDownItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, not its position, so listeners get the entry's id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come from the same layout, whose root is a TextView; text and activated
        // state are both set every time, so a reused row never keeps another item's check.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false));
        DropDownItem item = items.get(position);
        view.setText(item.title);
        view.setActivated(item.checked);
        return view;
    }
}
