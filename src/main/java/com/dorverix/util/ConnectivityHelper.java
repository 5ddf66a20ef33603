package com.dorverix.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.NotificationInd;
import com.dorverix.mms.PduPersister;

/**
 * Multimedia message downloads: whether a message is fetched as soon as its notification comes
 * in (the retrieval settings, and roaming), and the download state kept with each message.
 */
public final class ConnectivityHelper {
    private static final int AUTO_RETRIEVAL = 1;
    private static final int RETRIEVAL_WHILE_ROAMING = 2;

    static final Object lock = new Object();
    private static ConnectivityHelper instance;

    final Context context;
    /** The retrieval settings as AUTO_RETRIEVAL and RETRIEVAL_WHILE_ROAMING bits. */
    int retrievalSetting;
    private final MmsPrefChangeListener prefListener;

    private ConnectivityHelper(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        retrievalSetting = readRetrievalSetting(prefs);
        prefListener = new MmsPrefChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    public static synchronized ConnectivityHelper getInstance() {
        if (instance == null) {
            instance = new ConnectivityHelper(MmsApp.getInstance());
        }
        return instance;
    }

    static int readRetrievalSetting(SharedPreferences prefs) {
        int setting = 0;
        if (prefs.getBoolean("pref_key_mms_auto_retrieval", true)) {
            setting |= AUTO_RETRIEVAL;
        }
        if (prefs.getBoolean("pref_key_mms_retrieval_during_roaming", false)) {
            setting |= RETRIEVAL_WHILE_ROAMING;
        }
        return setting;
    }

    /** True when a new multimedia message is downloaded without asking. */
    public boolean isAutoDownload() {
        int setting;
        synchronized (lock) {
            setting = retrievalSetting;
        }
        if ((setting & AUTO_RETRIEVAL) == 0) {
            return false;
        }
        return (setting & RETRIEVAL_WHILE_ROAMING) != 0
                || !MmsApp.getInstance().getTelephonyManager().isNetworkRoaming();
    }

    /** Records the message's download state (e.g. 136 when a download was asked for). */
    public void enqueueTransaction(Uri message, int state, int store) {
        ContentValues values = new ContentValues(1);
        values.put("st", state);
        SmsMmsDbManager.update2(context, message, values, null, null, store);
    }

    /**
     * The text telling that a multimedia message could not be downloaded: its subject and sender,
     * from its stored notification (content://mms/<id> in the store). Throws when there is none.
     */
    CharSequence downloadFailedText(Uri message, int store) throws MmsException {
        GenericPdu pdu = PduPersister.getPduPersister(store).load(message);
        if (!(pdu instanceof NotificationInd)) {
            throw new MmsException("Not a notification: " + message);
        }
        String subject = pdu.getHeaders().getAsString("sub");
        String sender = null;
        Cursor from = SmsMmsDbManager.query2(context, Uri.withAppendedPath(message, "addr"),
                new String[] {"address"}, "type = ?", new String[] {"137"}, null, store);
        if (from != null) {
            try {
                if (from.moveToFirst()) {
                    sender = from.getString(0);
                }
            } finally {
                from.close();
            }
        }
        return context.getString(R.string.mms_download_failed,
                subject == null ? context.getString(R.string.mms_no_subject) : subject,
                sender == null ? context.getString(R.string.unknown_sender) : sender);
    }

    static CharSequence access$5600(ConnectivityHelper helper, Uri message, int store) throws MmsException {
        return helper.downloadFailedText(message, store);
    }
}
