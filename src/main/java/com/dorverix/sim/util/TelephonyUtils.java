package com.dorverix.sim.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class TelephonyUtils {
    /**
     * Must be assigned before getSubscriberId2, getTelephonyManager, getSlotIndexByIccId or
     * registerSimObserver runs, or those calls fail.
     */
    public static Context appContext = null;

    public static com.android.internal.telephony.ITelephony getITelephony() {
        com.android.internal.telephony.ITelephony telephony;
        try {
            telephony = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
        } catch (Exception e) {
            telephony = null;
        }
        return telephony;
    }

    public static String getSubscriberId2() {
        return ((TelephonyManager) appContext.getSystemService("phone")).getSubscriberId();
    }

    public static String getMsimInterfaceDescriptor() {
        String str = null;
        try {
            str = ServiceManagerProxy.getServiceBinder("phone_msim").getInterfaceDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getManufacturer() {
        String str = Build.MANUFACTURER;
        return str == null ? "UNKNOWN" : str;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) appContext.getSystemService("phone");
    }

    public static int getSlotIndexByIccId(String str) {
        int columnIndex;
        Uri parse = Uri.parse("content://telephony/siminfo");
        // Fetches the rows whose icc_id matches, newest _id first.
        SafeCursor queryCursor = new ContentQueryRunner(appContext).queryCursor(parse, new String[]{"_id", "slot"}, "icc_id = ?", new String[]{str}, "_id desc");
        try {
            queryCursor.moveToFirst();
            // Returns the int in the first projected column of the first row. With no rows, a null
            // cursor or a read error, the exception is printed and the result is -1.
            columnIndex = queryCursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            columnIndex = -1;
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return columnIndex;
    }

    public static int getDefaultSimSlot() {
        return 0;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isValidImsi(String str) {
        // Requires exactly 15 characters with a first character above '1'. A 15-character string
        // starting with '0' or '1' fails, and so does any 14-character string.
        return !TextUtils.isEmpty(str) && str.length() == 15 && str.charAt(0) > '1';
    }

    public static final void registerSimObserver(ContentObserver contentObserver) {
        // Passing true also reports changes to URIs below siminfo, not just the table itself.
        appContext.getContentResolver().registerContentObserver(Uri.parse("content://telephony/siminfo"), true, contentObserver);
    }
}
