/*
 * Stores a colour as an int preference and edits it in a dialog built in code. The seek bars, the
 * optional hex field and the preset swatches all call showColor. showColor records the colour in
 * shown and updates the preview and the other controls while updating is set, so their listeners
 * do not feed the change back. OK passes shown to pickColor, which asks the change listener, then
 * writes the int under the key and refreshes the preference.
 */
package com.dorverix.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour setting kept as an int under its key in the default preferences, also when the
 * preference is not on a preference screen. Its dialog picks hue, saturation and value (and alpha
 * when enabled), takes a hex value when enabled and offers a row of presets when enabled.
 */
public class ColorPickerPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Every preset has alpha 0xFF, so choosing one makes the colour opaque.
     */
    private static final int[] PRESETS = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFF9800, 0xFF795548, 0xFF607D8B};
    private int color = Color.BLACK;
    private boolean alphaSliderEnabled;
    private boolean hexValueEnabled;
    private boolean presetsEnabled;
    private AlertDialog dialog;
    private View preview;
    private SeekBar[] bars;
    private EditText hexField;
    /**
     * True while showColor moves the controls itself. setProgress and setText call their listeners
     * right away, and this flag makes those listeners ignore such calls.
     */
    private boolean updating;
    /**
     * The colour on display in the open dialog, which OK saves; color keeps the stored value until
     * then.
     */
    int shown;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlphaSliderEnabled(boolean enabled) {
        this.alphaSliderEnabled = enabled;
    }

    public void setHexValueEnabled(boolean enabled) {
        this.hexValueEnabled = enabled;
    }

    public void setPresetsEnabled(boolean enabled) {
        this.presetsEnabled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the stored int is read, with the current colour as the fallback.
        // Otherwise the XML default is used, which is black when the attribute has no value.
        this.color = restoreValue ? getPersistedInt(this.color) : (Integer) defaultValue;
    }

    @Override
    protected void onClick() {
        showPickerDialog(null);
    }

    public void showPickerDialog(Bundle state) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding also sets the other sizes: the preview is 48 dp tall and each swatch 32
        // dp.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        this.preview = new View(context);
        layout.addView(this.preview, new LinearLayout.LayoutParams(-1, 3 * pad));
        // Hue 0-360, saturation and value 0-100, alpha 0-255.
        int[] max = {360, 100, 100, 255};
        // Without the alpha slider only three bars exist, so showColor and onProgressChanged check
        // bars.length before using index 3.
        this.bars = new SeekBar[this.alphaSliderEnabled ? 4 : 3];
        for (int i = 0; i < this.bars.length; i++) {
            this.bars[i] = new SeekBar(context);
            this.bars[i].setMax(max[i]);
            this.bars[i].setOnSeekBarChangeListener(this);
            layout.addView(this.bars[i]);
        }
        // Reset on every build so that no field from an earlier dialog is updated when the hex
        // option is off.
        this.hexField = null;
        if (this.hexValueEnabled) {
            this.hexField = new EditText(context);
            this.hexField.setSingleLine(true);
            this.hexField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Text set by showColor is ignored. Text that does not parse yet, such as a
                    // half-typed "#FF0", throws and leaves the colour unchanged. fromHex is true
                    // so the field is not rewritten while the user types.
                    if (!updating) {
                        try {
                            showColor(Color.parseColor(s.toString()), false, true);
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            });
            layout.addView(this.hexField);
        }
        if (this.presetsEnabled) {
            LinearLayout row = new LinearLayout(context);
            for (final int preset : PRESETS) {
                View swatch = new View(context);
                swatch.setBackgroundColor(preset);
                swatch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showColor(preset, false, false);
                    }
                });
                // Width 0 with weight 1 gives each swatch an equal share of the row.
                row.addView(swatch, new LinearLayout.LayoutParams(0, 2 * pad, 1));
            }
            layout.addView(row);
        }
        // The dialog opens on the stored colour, which also fills shown in case OK is pressed
        // without a change.
        showColor(this.color, false, false);
        this.dialog = new AlertDialog.Builder(context).setTitle(getTitle()).setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        pickColor(shown);
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
        // A saved dialog state is applied before showing, so a recreated dialog comes back as it
        // was.
        if (state != null) {
            this.dialog.onRestoreInstanceState(state);
        }
        this.dialog.show();
    }

    /** Hands the colour to the change listener and, if it agrees, stores it. */
    final void pickColor(int picked) {
        if (callChangeListener(Integer.valueOf(picked))) {
            this.color = picked;
            if (getKey() != null) {
                // The value is written straight to the default SharedPreferences, so it is saved
                // even when the preference is not on a screen; commit writes synchronously.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getKey(), picked).commit();
            }
            notifyChanged();
        }
    }

    /** Shows the colour on the preview and on whichever of the bars and the hex field it did not come from. */
    final void showColor(int color, boolean fromBars, boolean fromHex) {
        this.updating = true;
        this.shown = color;
        if (!fromBars) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Bars hold whole numbers, so hue is rounded to a degree and saturation and value to a
            // percent; e.g. 0xFFFF0000 gives 0, 100, 100.
            this.bars[0].setProgress(Math.round(hsv[0]));
            this.bars[1].setProgress(Math.round(hsv[1] * 100));
            this.bars[2].setProgress(Math.round(hsv[2] * 100));
            if (this.bars.length > 3) {
                this.bars[3].setProgress(Color.alpha(color));
            }
        }
        this.preview.setBackgroundColor(color);
        if (this.hexField != null && !fromHex) {
            // Always eight hex digits with alpha first, e.g. 0xFF00FF00 shows as #FF00FF00.
            this.hexField.setText(String.format("#%08X", color));
        }
        this.updating = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!this.updating) {
            // Rebuilds the colour from all the bars: hue in degrees, with saturation and value
            // scaled back to 0-1.
            float[] hsv = {this.bars[0].getProgress(), this.bars[1].getProgress() / 100f, this.bars[2].getProgress() / 100f};
            // With no alpha bar the alpha is 255, so moving any bar makes a translucent colour
            // opaque.
            showColor(Color.HSVToColor(this.bars.length > 3 ? this.bars[3].getProgress() : 255, hsv), true, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
