/*
 * Drag callback for a ripple layout: during a drag it records the distance, stops
 * ConversationListListView from intercepting touches and shows a hint view. On release, if the
 * drag passed the layout's threshold, it shows a toast, calls closeAdForOneDay and hides the ad
 * item. The static interception flags are shared with the other ripple classes, so onRelease must
 * follow trackDistance to hand touches back to the list.
 */
package com.dorverix.widget;

import android.view.View;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.ui.ConversationListListView;
import com.dorverix.util.MessageUtils;

final class OverscrollListener extends DragCallback {
    final MaterialRippleLayout rippleLayout;

    OverscrollListener(MaterialRippleLayout layout) {
        super();
        this.rippleLayout = layout;
    }

    @Override
    public final int trackDistance(int distance) {
        // Stored as an absolute value, so drags of -120 and 120 both count as 120 against the
        // threshold.
        this.rippleLayout.dragDistance = Math.abs(distance);
        ConversationListListView.touchInterceptEnabled = false;
        // RippleAnimatorListener clears touchInterceptDefault again when a ripple ends.
        ConversationListListView.touchInterceptDefault = true;
        if (this.rippleLayout.hintView != null && this.rippleLayout.hintView.getVisibility() == View.GONE) {
        	this.rippleLayout.hintView.setVisibility(View.VISIBLE);
        }
        // Distances pass through unchanged; clampDistance does not limit them either.
        return distance;
    }

    @Override
    public final int clampDistance(int distance) {
        return distance;
    }

    @Override
    public final void onRelease() {
        // Strictly greater, so a drag exactly equal to dragThreshold leaves the ad in place.
        if (this.rippleLayout.dragDistance > this.rippleLayout.dragThreshold) {
            Toast.makeText(this.rippleLayout.getContext(), this.rippleLayout.getResources().getString(R.string.close_advertisement_toast), Toast.LENGTH_SHORT).show();
            MessageUtils.closeAdForOneDay(this.rippleLayout.getContext());
            if (this.rippleLayout.adItem != null) {
                this.rippleLayout.adItem.hide();
                // The drag is reset only when there is an ad item to hide.
                this.rippleLayout.resetDrag();
            }
        }
        // Interception is restored on every release, whether or not the threshold was passed.
        ConversationListListView.touchInterceptEnabled = true;
        if (this.rippleLayout.releaseListener != null) {
        	// The release listener receives the last recorded touch point.
        	this.rippleLayout.releaseListener.onTouchReleased(this.rippleLayout.touchPoint.x, this.rippleLayout.touchPoint.y);
        }
        this.rippleLayout.invalidate();
        if (this.rippleLayout.hintView != null && this.rippleLayout.hintView.getVisibility() == View.VISIBLE) {
        	this.rippleLayout.hintView.setVisibility(View.GONE);
        }
    }
}
