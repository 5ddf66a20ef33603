/*
 * Stores a resized image part under the working message's data URI with PduPersister, adds it as
 * an attachment and reports the result to the activity. Only addAttachment changes err from -1. A
 * null part, a null data URI or an MmsException therefore all report -1.
 */
package com.dorverix.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.util.Log;

import com.dorverix.R;
import com.dorverix.mms.PduPersister;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.PduPart;

final class ComposeResizeImageCallback implements ImageResizeCallback {

    final ComposeMessageActivity activity;

    ComposeResizeImageCallback(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void onResized(PduPart result, boolean isFinal)
    {
        int err = -1;
        
        if (result != null) {
            PduPersister persister = PduPersister.getPduPersister(activity.dbSource);
            Uri dataUri = activity.workingMessage.getDataUri(true);
            if (dataUri != null) {
                try
                {
                    // parseId takes the trailing numeric id of dataUri, which persistPart receives
                    // as the id to store the part under.
                    long token = ContentUris.parseId(dataUri);
                    Uri tempUri = persister.persistPart(result, token);
                    // 1 is passed as the attachment type, and isFinal is passed through unchanged.
                    err = activity.workingMessage.addAttachment(1, tempUri, isFinal);
                    if (Log.isLoggable("Mms", Log.VERBOSE)) {
                        ComposeMessageActivity.log((new StringBuilder("ResizeImageResultCallback: dataUri=")).append(tempUri).toString());
                    }
                }
                catch(MmsException e)
                {
                    // err stays -1
                }
            }
        }
        // Runs on every path, including failures, with the picture type string.
        activity.updateAttachment(err, R.string.type_picture);
    }    
}
