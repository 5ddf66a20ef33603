/*
 * Supplies 20 grid cells, each showing a drawable looked up by name and a radio button checked
 * only for the saved bubble style. Cell views are reused when convertView is given, and child
 * views are found once per cell through ViewFinder's tag cache.
 */
package com.dorverix.ui.settings;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorverix.R;
import com.dorverix.util.AppearancePrefs;

/**
 * Adapter for the bubble style selection grid in the appearance settings.
 * Looks up the bubble_preview_img_N drawables and handles radio button selection state.
 */
final class BubbleStyleAdapter extends BaseAdapter {

    private int selected;

    public BubbleStyleAdapter(AppearanceActivity activity) {
        this.activity = activity;
        this.count = 20;
        this.selected = 0;
        // The saved style is read only here, so a later change is not reflected until a new
        // adapter is built; the 0 above is overwritten at once.
        this.selected = AppearancePrefs.getBubbleStyle(activity);
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.bubble_style_item, null);
        }

        ImageView preview = (ImageView) ViewFinder.findCachedView(convertView, R.id.bubble_style_preview);
        android.content.res.Resources resources = activity.getResources();
        // Positions count from 0 but names from 1: position 0 loads bubble_preview_img_1 and
        // position 19 loads bubble_preview_img_20.
        String resourceName = "bubble_preview_img_" + (position + 1);
        // getIdentifier returns 0 when no drawable of that name exists.
        int resId = resources.getIdentifier(resourceName, "drawable", activity.getPackageName());
        preview.setImageResource(resId);

        AppCompatRadioButton radioButton =
                (AppCompatRadioButton) ViewFinder.findCachedView(convertView, R.id.bubble_style_radio);
        if (position != selected) {
            radioButton.setChecked(false);
        } else {
            radioButton.setChecked(true);
        }

        return convertView;
    }

    final AppearanceActivity activity;

    private final int count;
}
