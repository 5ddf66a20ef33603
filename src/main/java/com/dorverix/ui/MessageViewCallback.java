package com.dorverix.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * What a presenter tells the view of a message while it loads and shows its content. Presenters
 * take the view as a SmileyRefreshable.
 */
public interface MessageViewCallback extends SmileyRefreshable {
    void onLoadStart();

    void onLoadEnd();

    void onMediaReady(Uri uri, String type, Map columnsMap, int dataOffset);

    void setImage(Bitmap bitmap);

    void onReset();

    void onRetryChanged(boolean b);

    void onTextChanged(String s);

    void onAttachChanged(boolean b);

    void onFileReady(String text, Uri uri);

    void setVideo(Bitmap bitmap);

    void onSizeChanged(boolean b);

    void onStateChanged();

    void onDismiss();

    void onHide();

    void onShow();

    void onClear();

    void onProgressChanged(int progress);

    void onIndexChanged(int textLen);

    /** Shows the view's content again; nothing to redo unless the view says otherwise. */
    @Override
    default void refresh() {
    }

    /** Empties the view before a presenter shows a slide in it. */
    default void clearView() {
        onReset();
    }

    /** Shows a sound (its length in ms under "duration") of message store dbSrc. */
    default void showAudio(Uri uri, String mimeType, int duration, int dbSrc) {
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("duration", duration);
        onMediaReady(uri, mimeType, extras, dbSrc);
    }
}
