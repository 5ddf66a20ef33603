/*
 * Runs on the loader's executor. It loads the pdu for uri through the owner's persister, builds a
 * Slideshow from the body when asked, and posts the outcome to the owner's handler through
 * PduResultPoster.
 */
package com.dorverix.util;

import android.net.Uri;
import android.util.Log;

import com.dorverix.model.Slideshow;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.GenericPdu;
import com.google.android.mms.pdu_alt.MultimediaMessagePdu;

public final class PduLoadTask implements Runnable {
    final Uri uri;
    final PduCache owner;
    private final boolean loadBody;

    public PduLoadTask(PduCache pduCache, Uri uri, boolean loadBody) {
        this.owner = pduCache;
        if (uri == null) {
            throw new NullPointerException();
        }
        this.uri = uri;
        this.loadBody = loadBody;
    }

    @Override
    public final void run() {
        Slideshow slideshow = null;
        GenericPdu pdu = null;
        MmsException e;
        try {
            pdu = this.owner.persister.loadPdu(this.uri);
            // The body is built only for multimedia pdus and only when loadBody is set.
            if (pdu != null && (pdu instanceof MultimediaMessagePdu) && this.loadBody) {
                slideshow = Slideshow.create(this.owner.context, ((MultimediaMessagePdu) pdu).getBody(), this.owner.subId);
                e = null;
            } else {
                e = null;
            }
        } catch (MmsException e2) {
            e = e2;
            Log.e("Mms", "MmsException loading uri: " + this.uri, e);
        }
        // Posting to the handler runs the result delivery on that handler's thread, not on the
        // executor.
        this.owner.handler.post(new PduResultPoster(this, pdu, slideshow, e));
    }
}
