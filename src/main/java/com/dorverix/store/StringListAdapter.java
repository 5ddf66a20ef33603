/*
 * Backs a list widget with a List of strings. Each item is shown in the text view of an inflated
 * row layout, and its list index serves as the item id.
 */
package com.dorverix.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.R;

import java.util.List;

public final class StringListAdapter extends BaseAdapter {
    
    private List items;
    private Context context;

    public StringListAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled row is reused when one is passed in, and a new row is inflated only when
        // convertView is null, so scrolling does not inflate a row for every item.
        View holder = convertView;
        if (holder == null) {
        	holder = LayoutInflater.from(context).inflate(R.layout.string_list_item, null);
        }
        // The cast requires every element to be a String, and the same text is also stored as the
        // row's tag.
        String item = (String) this.items.get(position);
        TextView textView = (TextView) holder.findViewById(R.id.text);
        textView.setText(item);
        holder.setTag(item);
        
        return holder;
        
    }

}
