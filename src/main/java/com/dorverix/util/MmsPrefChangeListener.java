/*
 * Keeps the ConnectivityHelper's cached retrievalSetting in step with preferences: only changes to
 * the MMS auto-retrieval or roaming-retrieval keys re-read it through readRetrievalSetting, under
 * ConnectivityHelper.lock so the write does not interleave with other code holding that lock.
 */
package com.dorverix.util;

import android.content.SharedPreferences;

final class MmsPrefChangeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{
    private final ConnectivityHelper	connectivityHelper;
    
    MmsPrefChangeListener(ConnectivityHelper smsConnectivityHelper)
    {
        connectivityHelper = smsConnectivityHelper;
    }
    
    @Override
    public void onSharedPreferenceChanged(
    SharedPreferences sharedpreferences, String s)
    {
        if (!"pref_key_mms_auto_retrieval".equals(s)
                    && !"pref_key_mms_retrieval_during_roaming".equals(s))
        {
            return;
        }
        else
        {
            synchronized (ConnectivityHelper.lock)
            {
                connectivityHelper.retrievalSetting = ConnectivityHelper.readRetrievalSetting(sharedpreferences);
                return;
            }
        }
    }
}
