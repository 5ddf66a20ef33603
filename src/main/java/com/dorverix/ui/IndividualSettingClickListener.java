package com.dorverix.ui;

import android.view.View;

/**
 * Forwards the click to the activity's settingButton.
 */
final class IndividualSettingClickListener implements View.OnClickListener {
   final IndividualSettingActivity activity;

   IndividualSettingClickListener(IndividualSettingActivity individualSettingActivity) {
      this.activity = individualSettingActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.settingButton.performClick();
   }
}
