// Stand-in for Qualcomm's hidden ITelephonyMSim, the binder interface of the "phone_msim" service on
// multi-SIM CAF builds, which no jar here has. The app only holds it as a type and asks Stub for it.
package com.android.internal.telephony.msim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ITelephonyMSim extends IInterface {

    abstract class Stub extends Binder implements ITelephonyMSim {
        private static final String DESCRIPTOR = "com.android.internal.telephony.msim.ITelephonyMSim";

        /** Null for a null binder, the local object for a binder of this process, else a proxy. */
        public static ITelephonyMSim asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephonyMSim) {
                return (ITelephonyMSim) local;
            }
            return new ITelephonyMSim() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
