package com.dorverix.util;

import com.dorverix.model.Slideshow;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.GenericPdu;

import java.util.Set;

/**
 * Delivers a PduLoadTask's outcome on the main thread: caches the slideshow, tells every callback
 * waiting for the uri (the PDU and slideshow, or the error) and ends the uri's load.
 */
final class PduResultPoster implements Runnable {
    private final PduLoadTask task;
    private final GenericPdu pdu;
    private final Slideshow slideshow;
    private final MmsException error;

    PduResultPoster(PduLoadTask task, GenericPdu pdu, Slideshow slideshow, MmsException error) {
        this.task = task;
        this.pdu = pdu;
        this.slideshow = slideshow;
        this.error = error;
    }

    @Override
    public void run() {
        PduCache owner = task.owner;
        if (slideshow != null) {
            owner.memCache.put(task.uri, slideshow);
        }
        Set<ResultCallback> callbacks = owner.pending.get(task.uri);
        if (callbacks != null) {
            for (ResultCallback callback : ImageLoaderBase.toList(callbacks)) {
                callback.onComplete(new PduResult(pdu, slideshow), error);
            }
        }
        owner.pending.remove(task.uri);
        owner.inFlight.remove(task.uri);
    }
}
