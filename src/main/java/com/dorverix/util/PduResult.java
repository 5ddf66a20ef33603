package com.dorverix.util;

import com.dorverix.model.Slideshow;

/**
 * Slideshow is null unless one was requested and the pdu type allowed it.
 */
public final class PduResult {
    public final com.a.a.a.a.f pdu;
    public final Slideshow message;

    public PduResult(com.a.a.a.a.f pdu, Slideshow message) {
        this.pdu = pdu;
        this.message = message;
    }
}
