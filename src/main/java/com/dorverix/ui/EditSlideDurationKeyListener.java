/*
 * Lets the D-pad center key apply the slide duration while leaving every key event unconsumed.
 */
package com.dorverix.ui;

import android.view.KeyEvent;
import android.view.View;

final class EditSlideDurationKeyListener implements View.OnKeyListener {
   final EditSlideDurationActivity activity;

   EditSlideDurationKeyListener(EditSlideDurationActivity editSlideDurationActivity) {
      this.activity = editSlideDurationActivity;
   }

   @Override
   public final boolean onKey(View view, int keyCode, KeyEvent event) {
      // Only events with action 0 can trigger applyDuration. Returning false in both branches lets
      // the view and its other handlers still process the key.
      if(event.getAction() == 0) {
         // 23 is the D-pad center key
         if(keyCode == 23) {
            this.activity.applyDuration();
         }

         return false;
      } else {
         return false;
      }
   }
}
