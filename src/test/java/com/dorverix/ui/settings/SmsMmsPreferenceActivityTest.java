/*
 * Checks that a signature entered in the SMS/MMS settings is stored under the key named by the
 * pref_signature_setting_key resource, not under the clicked preference's own key, and that it is
 * shown as the preference's summary. A helper opens a preference's text dialog, types into its
 * first EditText and confirms with OK.
 */
package com.dorverix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsMmsPreferenceActivityTest {

    /**
     * Searches depth first and returns the first EditText met in tree order, or null when the tree
     * has none; callers use the result directly, so a dialog with no input fails with a
     * NullPointerException.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Order matters here. The dialog must be the latest one shown after the click, and the text is
     * set before OK. The looper is then idled so work posted by the OK handler has run before the
     * caller reads preferences.
     */
    private static AlertDialog enter(SmsMmsPreferenceActivity activity, String key, String text) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findInput(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theSignatureIsStoredUnderTheKeyQuickReplyReads() {
        SmsMmsPreferenceActivity activity = Robolectric.setupActivity(SmsMmsPreferenceActivity.class);
        enter(activity, "key_pref_signature", "Bob");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The clicked key is key_pref_signature but the value is read under the resource key, so
        // saving must write it there; the empty default makes a missing value fail the comparison.
        assertEquals("Bob", prefs.getString(activity.getString(R.string.pref_signature_setting_key), ""));
        assertEquals("Bob", activity.signaturePref.getSummary());
    }
}
