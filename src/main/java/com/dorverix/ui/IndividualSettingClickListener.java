package com.dorverix.ui;

import android.view.View;

/**
 * Forwards the click to the activity's message button (the shortcut to the conversation).
 */
final class IndividualSettingClickListener implements View.OnClickListener {
   final IndividualSettingActivity activity;

   IndividualSettingClickListener(IndividualSettingActivity individualSettingActivity) {
      this.activity = individualSettingActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.messageButton.performClick();
   }
}
