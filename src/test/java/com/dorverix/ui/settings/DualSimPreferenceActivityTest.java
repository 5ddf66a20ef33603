/*
 * Checks the dual-SIM settings screen: clicking the enable checkbox must turn the flag read by
 * SimDetectorFactory from off to on and show a dialog that offers a restart.
 */
package com.dorverix.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.dorverix.dualsim.SimDetectorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DualSimPreferenceActivityTest {

    @Test
    public void turningDualSimOnIsStoredAndOffersTheRestart() {
        DualSimPreferenceActivity activity = Robolectric.setupActivity(DualSimPreferenceActivity.class);
        // The flag starts off in a fresh test environment, so the click below is a change from
        // false to true.
        assertFalse(SimDetectorFactory.isDualSimEnabled(activity));
        CheckBoxPreference toggle = (CheckBoxPreference) activity.findPreference("pref_enable_dual_sim");
        toggle.performClick(activity.getPreferenceScreen());

        assertTrue(SimDetectorFactory.isDualSimEnabled(activity));
        // The latest dialog shown is taken to be the restart offer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
