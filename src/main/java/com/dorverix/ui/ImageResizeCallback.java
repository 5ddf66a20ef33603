package com.dorverix.ui;

import com.google.android.mms.pdu_alt.PduPart;

/** Takes a resized picture as a message part (null when it couldn't be made); append adds it as a further slide. */
interface ImageResizeCallback {
    void onResized(PduPart result, boolean append);
}
