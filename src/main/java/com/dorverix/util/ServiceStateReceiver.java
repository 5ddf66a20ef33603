/*
 * Broadcast receiver constructed with the ConnectivityHelper it belongs to, which it keeps in a
 * final field for the receiver's lifetime.
 */
package com.dorverix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceStateReceiver extends BroadcastReceiver
{
    private final ConnectivityHelper	connectivityHelper;
    
    ServiceStateReceiver(ConnectivityHelper smsConnectivityHelper)
    {
        connectivityHelper = smsConnectivityHelper;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The service-state action is checked but nothing is done with it
        "android.intent.action.SERVICE_STATE".equals(intent.getAction());
    }
}
