package com.dorverix.util;

import android.net.Uri;
import android.util.Log;

import com.dorverix.model.Slideshow;

/**
 * Background task started by PduCache.load. It reads one PDU and optionally builds its slideshow.
 */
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
        com.a.a.a.a.f pdu = null;
        com.a.a.a.c e;
        try {
            pdu = this.owner.persister.a(this.uri);
            // The body is built only for pdus of type g and only when loadBody is set.
            if (pdu != null && (pdu instanceof com.a.a.a.a.g) && this.loadBody) {
                slideshow = Slideshow.create(this.owner.context, ((com.a.a.a.a.g) pdu).a(), this.owner.subId);
                e = null;
            } else {
                e = null;
            }
        } catch (com.a.a.a.c e2) {
            e = e2;
            Log.e("Mms", "MmsException loading uri: " + this.uri, e);
        }
        // Results are posted to the owner's handler even on failure. pdu and slideshow may then be
        // null and e holds the exception.
        this.owner.handler.post(new PduResultPoster(this, pdu, slideshow, e));
    }
}
