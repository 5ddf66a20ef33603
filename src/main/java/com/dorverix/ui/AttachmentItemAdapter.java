/*
 * Feeds the attachment panel's grid: each cell comes from the panel's items list, is sized to a
 * third of the grid's height and is filled in by the panel's bindItem.
 */
package com.dorverix.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorverix.R;

final class AttachmentItemAdapter extends BaseAdapter {
    final AttachmentBottomPanel panel;

    private AttachmentItemAdapter(AttachmentBottomPanel attachmentBottomPanel) {
        this.panel = attachmentBottomPanel;
    }

    AttachmentItemAdapter(AttachmentBottomPanel attachmentBottomPanel, byte b) {
        this(attachmentBottomPanel);
    }

    public final int getCount() {
        return this.panel.items.size();
    }

    public final Object getItem(int i) {
        return this.panel.items.get(i);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.panel.inflater.inflate(R.layout.attachment_grid_item, parent, false);
            // Inflating with the parent but attachToRoot false gives the view layout params to
            // edit; a height of parent/3 fits three rows, e.g. a 600 px grid gives 200 px cells.
            ViewGroup.LayoutParams param = convertView.getLayoutParams();
            param.height = parent.getHeight() / 3;
            convertView.setLayoutParams(param);
        }
        // A view that is not yet laid out, fresh or recycled, is sized again from the parent's
        // current height, in case the parent was still 0 at inflation.
        if (convertView.getHeight() == 0) {
            ViewGroup.LayoutParams param2 = convertView.getLayoutParams();
            param2.height = parent.getHeight() / 3;
            convertView.setLayoutParams(param2);
        }
        this.panel.bindItem(this.panel.items, convertView, position);
        return convertView;
    }
}
