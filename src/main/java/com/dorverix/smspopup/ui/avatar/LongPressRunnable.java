/*
 * The touch listener posts this check 500 ms after each DOWN. It decrements the press counter, and
 * if no newer press is pending and no release or movement has happened, it vibrates and turns on
 * drag mode.
 */
package com.dorverix.smspopup.ui.avatar;

final class LongPressRunnable implements Runnable
{
    final AvatarView bubble;
    
    LongPressRunnable(final AvatarView bubble) {
        this.bubble = bubble;
    }
    
    @Override
	public final void run() {
        final AvatarView bubble = this.bubble;
        --bubble.moveCount;
        // Example: two quick DOWNs post two checks; the first brings moveCount to 1 and does
        // nothing, and only the second can act.
        if (this.bubble.moveCount <= 0 && !this.bubble.dragging && !this.bubble.animating) {
        	AvatarView.vibrate(this.bubble);
            this.bubble.longPressed = true;
        }
    }
}
