/*
 * Checks that the additional-settings screen keeps the call preference only when TelephonyManager
 * reports a CDMA phone, while the quick-reply preference is present on GSM as well.
 */
package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsAdditionalAcivityTest {

    /**
     * The phone type is set on the shadow before the activity is built, so the screen sees it when
     * it builds its preferences.
     */
    private SmsAdditionalAcivity open(int phoneType) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(phoneType);
        return Robolectric.setupActivity(SmsAdditionalAcivity.class);
    }

    @Test
    public void theCallOptionIsShownOnlyOnCdmaPhones() {
        SmsAdditionalAcivity gsm = open(TelephonyManager.PHONE_TYPE_GSM);
        // findPreference returns null for a key that is not on the screen, which is how the
        // missing call option is detected.
        assertNull(gsm.findPreference(gsm.getString(R.string.pref_call_enabled_key)));
        assertNotNull(gsm.findPreference(gsm.getString(R.string.pref_quickreply_enabled_key)));

        SmsAdditionalAcivity cdma = open(TelephonyManager.PHONE_TYPE_CDMA);
        assertNotNull(cdma.findPreference(cdma.getString(R.string.pref_call_enabled_key)));
    }
}
