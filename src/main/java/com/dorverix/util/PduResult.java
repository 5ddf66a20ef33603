/*
 * A final pair of a loaded pdu and its Slideshow. message is null when no slideshow was requested
 * or the pdu is not multimedia.
 */
package com.dorverix.util;

import com.dorverix.model.Slideshow;
import com.google.android.mms.pdu_alt.GenericPdu;

public final class PduResult {
    public final GenericPdu pdu;
    public final Slideshow message;

    public PduResult(GenericPdu pdu, Slideshow message) {
        this.pdu = pdu;
        this.message = message;
    }
}
