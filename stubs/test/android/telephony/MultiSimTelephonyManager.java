// Stand-in for Samsung's android.telephony.MultiSimTelephonyManager of its dual-SIM builds, which no
// jar has: getDefault(slot) hands out the phone's TelephonyManager, as on a build where both slots
// share one manager.
package android.telephony;

public final class MultiSimTelephonyManager {
    private MultiSimTelephonyManager() {
    }

    public static TelephonyManager getDefault(int slot) {
        return TelephonyManager.getDefault();
    }
}
