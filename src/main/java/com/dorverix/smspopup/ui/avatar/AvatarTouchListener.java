/*
 * Handles touches on the bubble's avatar image. A press held for 500 ms without moving turns on
 * drag mode, and later moves keep the bubble centred under the finger. On release it either saves
 * the dragged position in the default shared preferences or, for a tap, opens SmsPopupActivity
 * with the pending messages and hides the bubble. Gesture state (moveCount, dragging, animating,
 * longPressed, startTime) lives on AvatarView and is shared with LongPressRunnable, which reads it
 * when the delayed check fires.
 */
package com.dorverix.smspopup.ui.avatar;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.dorverix.smspopup.ui.SmsPopupActivity;
import com.tracking.analytics.Analytics;

final class AvatarTouchListener implements View.OnTouchListener {
    final AvatarView bubble;

    AvatarTouchListener(final AvatarView bubble) {
        this.bubble = bubble;
    }
    @Override
	public final boolean onTouch( final View view, final MotionEvent event ) {
        // Touches on other views, or arriving with no context, are still consumed because the
        // method always returns true.
        if ( view == this.bubble.avatarImage && this.bubble.context != null ) {
            // Raw coordinates are screen-based, so they stay steady while the bubble window itself
            // moves.
            this.bubble.startX = (int) event.getRawX();
            this.bubble.startY = (int) event.getRawY();
            final int action = event.getAction();
            long currentTimeMillis = System.currentTimeMillis();
            switch ( action ) {
                default: {
                    break;
                }
                // ACTION_DOWN: remember the touch point and schedule the long-press check
                case 0: {
                    // UP resets startTime to 0, so only the first DOWN of a gesture sets it.
                    if ( this.bubble.startTime == 0L ) {
                        this.bubble.startTime = currentTimeMillis;
                    }
                    this.bubble.paddingX = this.bubble.startX;
                    this.bubble.paddingY = this.bubble.startY;
                    final AvatarView bubble = this.bubble;
                    // moveCount counts the long-press checks posted in this gesture;
                    // LongPressRunnable decrements it and acts only when it reaches zero, so only
                    // the newest DOWN's check can fire.
                    bubble.moveCount++;
                    // Both flags are cleared so the long-press check can succeed if the finger
                    // stays still.
                    this.bubble.dragging = false;
                    this.bubble.animating = false;
                    this.bubble.handler.postDelayed( this.bubble.longPressRunnable, 500L );
                    break;
                }
                // ACTION_UP: save the dragged position or open the popup
                case 1: {

                	// Setting dragging also stops any long-press check that runs after this point
                	// from setting longPressed.
                	this.bubble.dragging = true;
                    if ( !this.bubble.hidden ) {
                        // longPressed is set by the long press. When it is true this UP ends a
                        // drag; otherwise it is a tap.
                        if ( this.bubble.longPressed ) {
                            // currentTimeMillis is reused here to hold the window's x coordinate.
                            currentTimeMillis = this.bubble.layoutParams.x;
                            final long savePositionY = this.bubble.layoutParams.y;
                            this.bubble.savedX = (int) currentTimeMillis;
                            this.bubble.savedY = (int) savePositionY;
                            final Context context = this.bubble.context;
                            // The position is saved only when both coordinates are positive; a
                            // bubble dropped at x 0 keeps its previously saved place.
                            if (currentTimeMillis > 0 &&savePositionY > 0) {
                            	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_AVATAR_POSITION_X", (int) currentTimeMillis).commit();
                            	PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_AVATAR_POSITION_Y", (int) savePositionY).commit();
                            }
                        }
                        else if (this.bubble.pendingExtras != null && !this.bubble.longPressed) {
                        	final Intent intent = new Intent( this.bubble.context, com.dorverix.smspopup.ui.SmsPopupActivity.class );
                        	intent.setFlags(276824064);
                        	intent.putExtra("sms_data_bundle", this.bubble.pendingExtras);
                        	intent.putExtra("EXTRA_AVATAR_MODE", true);
                        	if (this.bubble.selectedIndex != -1) {
                        		intent.putExtra("EXTRA_AVATAR_COLOR", this.bubble.selectedIndex);
                        	}
                        	// The loading view is shown while the pop-up activity starts.
                        	this.bubble.loadingView.setVisibility(View.VISIBLE);
                        	this.bubble.context.startActivity(intent);
                        	// The pop-up takes the bubble's place until it is minimised again.
                        	this.bubble.hide(true);
                        	Analytics.logEvent(bubble.context, "popup_click_bubble");
                        }
                    }
                    // Every release cancels the pending long press and resets the counters, so the
                    // next DOWN starts a fresh gesture.
                    this.bubble.handler.removeCallbacks( this.bubble.longPressRunnable );
                    this.bubble.moveCount = 0;
                    this.bubble.startTime = 0L;
                    this.bubble.longPressed = false;
                	break;
                }
                // ACTION_MOVE: cancel the long press once the finger moved, or drag the bubble
                case 2: {
                	// Moving more than 20 px from the DOWN point before a long press sets
                	// animating, which cancels dragging for this gesture. The x test applies only
                	// while animating is false; the y test applies always. Example: DOWN at
                	// (100,100), MOVE to (125,100) gives 25 > 20.
                	if (
                		(!this.bubble.animating 
                				&& Math.abs(this.bubble.paddingX - this.bubble.startX) > 20)
                				|| Math.abs(this.bubble.paddingY - this.bubble.startY) > 20) {
                		if (!this.bubble.longPressed)
                			this.bubble.animating = true;
                	}
                    if (!this.bubble.animating && this.bubble.longPressed) {
                    		// The bubble's centre follows the finger.
                    		this.bubble.dragX = this.bubble.startX - this.bubble.width / 2;
                    		this.bubble.dragY = this.bubble.startY - this.bubble.height / 2;
                    		// dragX and dragY are handed to AvatarView.updateDragPosition, which
                    		// places the bubble.
                    		AvatarView.updateDragPosition(this.bubble);
                    }
                    break;
                }
            }
        }
        return true;
    }
}
