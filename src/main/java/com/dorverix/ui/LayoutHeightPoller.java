/*
 * Waits for the smiley layout to report a height and then gives the panel view that height; while
 * the height is 0 or less, it posts itself again after 30 ms and marks the layout as polling, and
 * it does nothing once active is false.
 */
package com.dorverix.ui;

import android.view.ViewGroup;

final class LayoutHeightPoller implements Runnable {
    final AttachmentSmileyLayout layout;

    LayoutHeightPoller(AttachmentSmileyLayout attachmentSmileyLayout) {
        this.layout = attachmentSmileyLayout;
    }

    public final void run() {
        if (this.layout.active) {
            int newHeight = this.layout.measureHeight();
            // Example: a first run that measures 0 posts again; a later run that measures 480 sets
            // the panel height to 480 and posts nothing more.
            if (newHeight > 0) {
                if (this.layout.panelView != null) {
                    ViewGroup.LayoutParams param = this.layout.panelView.getLayoutParams();
                    param.height = newHeight;
                    if (this.layout.active) {
                        this.layout.panelView.setLayoutParams(param);
                    }
                }
                return;
            }
            // Height not known yet; check again shortly
            this.layout.handler.postDelayed(this, 30);
            AttachmentSmileyLayout.setPolling(this.layout, true);
        }
    }
}
