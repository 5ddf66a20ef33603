/*
 * Starts a view's background animation just before the view's next draw, then unregisters itself
 * so the start happens once. The instance only takes effect once it is added to the view's
 * ViewTreeObserver as a pre-draw listener.
 */
package com.dorverix.theme;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

final class AnimationStarter implements ViewTreeObserver.OnPreDrawListener {
    final AvatarSettings owner;
    private final View view;

    AnimationStarter(AvatarSettings avatarSettings, View view) {
        this.owner = avatarSettings;
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        Drawable background = this.view.getBackground();
        if (background != null && background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
        // Removing the listener here keeps later draws from restarting the animation, and
        // returning true lets the current draw go ahead.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
