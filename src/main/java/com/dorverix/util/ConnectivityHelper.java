package com.dorverix.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.PduPersister;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.EncodedStringValue;

/**
 * Multimedia message downloads: whether a message is fetched as soon as its notification comes
 * in (the retrieval settings, and roaming), and the download state kept with each message.
 */
public final class ConnectivityHelper {
    private static final int AUTO_RETRIEVAL = 1;
    private static final int RETRIEVAL_WHILE_ROAMING = 2;
    /** The download state PushReceiver records when a download failed. */
    private static final int STATE_DOWNLOAD_FAILED = 0x82;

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

    /** The toast of a failed download of message uri of store: its subject and its sender. */
    CharSequence getDownloadFailedText(Uri uri, int store) throws MmsException {
        PduPersister persister = PduPersister.getPduPersister(store);
        String subject = persister.load(uri).getHeaders().getAsString("sub");
        EncodedStringValue from = persister.loadPdu(uri).getFrom();
        String sender = from == null ? context.getString(R.string.unknown_sender)
                : Contact.get(from.getString(), false).getName();
        return context.getString(R.string.dl_failure_notification,
                subject == null ? context.getString(R.string.no_subject) : subject, sender);
    }

    static CharSequence downloadFailedText(ConnectivityHelper helper, Uri message, int store) throws MmsException {
        return helper.getDownloadFailedText(message, store);
    }

    /**
     * Records the message's download state (e.g. 136 when a download was asked for); a failed
     * download is also told in a toast.
     */
    public void enqueueTransaction(Uri message, int state, int store) {
        ContentValues values = new ContentValues(1);
        values.put("st", state);
        SmsMmsDbManager.update2(context, message, values, null, null, store);
        if (state == STATE_DOWNLOAD_FAILED) {
            new Handler(Looper.getMainLooper()).post(new MessageToastTask(this, message, store));
        }
    }
}
