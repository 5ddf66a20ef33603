/*
 * Applies the highlighted style when the apply button is clicked. It stores the selected index,
 * turns random colour on only for index 0, and logs the theme name. It then turns off the colour
 * theme, saves a fixed compact theme and finishes the activity with result -1 (RESULT_OK).
 */
package com.dorverix.stylepicker;

import android.text.TextUtils;
import android.view.View;

import com.analytics.event.Analytics;
import com.dorverix.theme.ThemePrefs;
import com.dorverix.util.MessageUtils;

final class ApplyThemeClickListener implements View.OnClickListener {
    final StylePickerActivity activity;

    ApplyThemeClickListener(final StylePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MessageUtils.setStyleIndex(this.activity, this.activity.selectedIndex);

        // Index 0 turns random colour on; any later index turns it off.
        if (this.activity.selectedIndex > 0) {
            MessageUtils.setRandomColorEnabled(this.activity, false);
        } else {
            MessageUtils.setRandomColorEnabled(this.activity, true);
        }

        // Names stay null when StylePickerActivity.validate finds mismatched resources, so the
        // lookup is guarded both for null and for length.
        if ((this.activity.themeNames != null) && (this.activity.themeNames.length > this.activity.selectedIndex)) {
            String themeName = this.activity.themeNames[this.activity.selectedIndex];

            if (!TextUtils.isEmpty(themeName)) {
                Analytics.logEvent(this.activity, "theme_apply_compact_theme_para", themeName);
            }
        }

        MessageUtils.setColorThemeEnabled(this.activity, false);
        ThemePrefs.saveTheme(this.activity, -10, "theme_compact");

        this.activity.setResult(-1);
        this.activity.finish();
    }
}
