/*
 * Applies a stored visibility to a view when an animation ends, after asking the layout to prepare
 * itself when the animation starts.
 */
package com.dorverix.ui;

import android.animation.Animator;
import android.view.View;

final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    final AttachmentSmileyLayout layout;
    private final View targetView;
    private final int visibility;

    VisibilityAnimatorListener(AttachmentSmileyLayout attachmentSmileyLayout, View view, int i) {
        this.layout = attachmentSmileyLayout;
        this.targetView = view;
        this.visibility = i;
    }

    public final void onAnimationCancel(Animator animation) {
    }

    public final void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after onAnimationCancel, so a cancelled animation
        // still applies the visibility.
        this.targetView.setVisibility(this.visibility);
    }

    public final void onAnimationRepeat(Animator animation) {
    }

    public final void onAnimationStart(Animator animation) {
        this.layout.prepareLayout();
    }
}
