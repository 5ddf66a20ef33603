/*
 * Calls the activity's applyDuration when the attached view is clicked, the same action the D-pad
 * center key triggers.
 */
package com.dorverix.ui;

import android.view.View;

final class EditSlideDurationClickListener implements View.OnClickListener {
   final EditSlideDurationActivity activity;

   EditSlideDurationClickListener(EditSlideDurationActivity editSlideDurationActivity) {
      this.activity = editSlideDurationActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.applyDuration();
   }
}
