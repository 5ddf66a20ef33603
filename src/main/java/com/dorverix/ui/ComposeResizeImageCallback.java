package com.dorverix.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.util.Log;

import com.dorverix.R;

/**
 * Stores a resize result and adds it as a picture attachment, then always reports the outcome.
 */
final class ComposeResizeImageCallback implements ImageResizeCallback {

    final ComposeMessageActivity activity;

    ComposeResizeImageCallback(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void onResized(com.a.a.a.a.r result, boolean isFinal)
    {
        // Stays -1 when there is no result, no data URI, or persisting throws.
        int err = -1;
        
        if (result != null) {
            com.a.a.a.a.s persister = com.a.a.a.a.s.a(activity.dbSource);
            Uri dataUri = activity.workingMessage.getDataUri(true);
            if (dataUri != null) {
                try
                {
                    // The data URI must end in a numeric id. That id is passed along when the
                    // result is persisted.
                    long token = ContentUris.parseId(dataUri);
                    Uri tempUri = persister.a(result, token);
                    err = activity.workingMessage.addAttachment(1, tempUri, isFinal);
                    if (Log.isLoggable("Mms", 2)) {
                        ComposeMessageActivity.log((new StringBuilder("ResizeImageResultCallback: dataUri=")).append(tempUri).toString());
                    }
                }
                catch(com.a.a.a.c e)
                {
                    // err stays -1
                }
            }
        }
        // Called on every path, including failure, so the activity always gets a result code.
        activity.updateAttachment(err, R.string.type_picture);
    }    
}
