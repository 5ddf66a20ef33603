package com.dorverix.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/** What a presenter tells the view of a message while it loads and shows its content. */
public interface MessageViewCallback {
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
}
