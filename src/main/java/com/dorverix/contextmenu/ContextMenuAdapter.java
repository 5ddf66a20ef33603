/*
 * Binds context menu items to list rows, inflating the row layout only when no recycled view is
 * offered, and fills in each row's icon and title.
 */
package com.dorverix.contextmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

import java.util.List;

final class ContextMenuAdapter extends ArrayAdapter {
    final ContextMenuDialog dialog;
    protected LayoutInflater inflater;
    private int itemLayout;
    public ContextMenuAdapter(ContextMenuDialog dialog, Context context, int textViewResourceId, List items) {
        // The textViewResourceId argument is not used; rows always come from the context_menu_item
        // layout.
        super(context, R.layout.context_menu_item, items);

        this.dialog = dialog;
        itemLayout = R.layout.context_menu_item;        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled row when the list offers one, so no new inflate is needed.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(itemLayout, parent, false);
        }
        
        // 縮小アイコン
        final ImageView imageView = (ImageView) view.findViewById(R.id.ivContextMenu);
        // The icon is reloaded from resources on every bind. Visibility is set on both branches
        // because a recycled row may still hold the previous item's setting.
        final Drawable drawable = ((ContextMenuItem) getItem(position)).getIcon();
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Rows without an icon leave no empty gap.
            imageView.setVisibility(View.GONE);
        }
        
        // タイトルテキスト
        final TextView textView = (TextView) view.findViewById(R.id.tvContextMenu);
        textView.setText(((ContextMenuItem) getItem(position)).getTitleText());
        // Sets the size in scaled pixels, the unit setTextSize(float) uses, again on every bind.
        textView.setTextSize(16);
        return view;
    }
}
