/*
 * Restyles the picker whenever a swipe changes the carousel page. It records the index in the
 * activity, then updates the title, toolbar background, status bar colour (API 21 and up) and
 * apply button colour, with the same bounds checks as onCreate.
 */
package com.dorverix.stylepicker;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.dorverix.R;

final class ThemeChangeListener implements PageSelectedListener {
    final StylePickerActivity activity;

    ThemeChangeListener(final StylePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int index) {
        int color;

        // Stored first, because updateApplyButtonBackground and ApplyThemeClickListener both read
        // selectedIndex.
        this.activity.selectedIndex = index;

        if (this.activity.themeNames != null && index < this.activity.themeNames.length) {
            this.activity.titleView.setText(this.activity.themeNames[index]);
        }

        if (this.activity.backgroundDrawableIds != null && index < this.activity.backgroundDrawableIds.length && this.activity.toolbar != null) {
            Drawable drawable = this.activity.getResources().getDrawable(this.activity.backgroundDrawableIds[index]);

            if (drawable != null) {
                this.activity.toolbar.setBackgroundDrawable(drawable);
            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // Reads the colour array again on each page change.
            color = this.activity.getResources().getIntArray(R.array.style_picker_colors)[this.activity.selectedIndex];
            this.activity.getWindow().setStatusBarColor(color);
        }

        this.activity.updateApplyButtonBackground();
    }
}
