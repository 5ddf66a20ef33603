package com.dorverix.smspopup.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.dorverix.R;

/**
 * A list of patterns (comma-separated millisecond values) whose entry value "custom" asks for a
 * pattern typed by the user; a valid typed pattern becomes the stored value. Screens of one
 * contact (contact id >= 0) store the value themselves through the change listener; the default
 * and private-box screens (negative ids) keep it in the shared preferences.
 */
public abstract class CustomPatternListPreference extends ListPreference {
    static final String CUSTOM = "custom";

    CustomPatternListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContactId(long contactId) {
        setPersistent(contactId < 0);
    }

    /** The pattern's values, or null when the text is not a pattern. */
    public static long[] parsePattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split(",");
        long[] pattern = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                pattern[i] = Long.parseLong(parts[i].trim());
                if (pattern[i] < 0) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return pattern;
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        if (CUSTOM.equals(newValue)) {
            showCustomDialog();
            return false;
        }
        return super.callChangeListener(newValue);
    }

    private void showCustomDialog() {
        final EditText input = new EditText(getContext());
        input.setText(CUSTOM.equals(getValue()) ? "" : getValue());
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (parsePattern(text) == null) {
                        Toast.makeText(getContext(), R.string.pref_pattern_invalid,
                                Toast.LENGTH_SHORT).show();
                    } else if (super.callChangeListener(text)) {
                        setValue(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
