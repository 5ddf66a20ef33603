/*
 * Supplies a single pager page holding the attachment grid; the panel's item adapter is created,
 * and the grid set up, only the first time a page is built, and later pages reuse that adapter.
 */
package com.dorverix.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dorverix.R;

final class AttachmentPagerAdapter extends PagerAdapter {
    final AttachmentBottomPanel panel;

    private AttachmentPagerAdapter(AttachmentBottomPanel attachmentBottomPanel) {
        this.panel = attachmentBottomPanel;
    }

    AttachmentPagerAdapter(AttachmentBottomPanel attachmentBottomPanel, byte b) {
        this(attachmentBottomPanel);
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final int getCount() {
        return 1;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no root, so the grid is added to the pager's container further down.
        GridView view = (GridView) this.panel.inflater.inflate(R.layout.attachment_grid, null);
        if (this.panel.itemAdapter == null) {
            this.panel.itemAdapter = new AttachmentItemAdapter(this.panel, (byte) 0);
            this.panel.setupGrid(view, this.panel.items);
        }
        if (this.panel.itemAdapter != null) {
            view.setAdapter(this.panel.itemAdapter);
            container.addView(view);
        }
        return view;
    }

    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key, so the two are matched by
        // identity.
        return view == object;
    }
}
