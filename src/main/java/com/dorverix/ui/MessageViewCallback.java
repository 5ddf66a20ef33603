package com.dorverix.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * What a presenter tells the view of a message while it loads and shows its content. The views
 * each take the calls under their own names (the message row these, ImageAttachmentView and
 * VideoAttachmentView those below), so every call does nothing unless the view takes it.
 * Presenters take the view as a SmileyRefreshable.
 */
public interface MessageViewCallback extends SmileyRefreshable {
    // ImageAttachmentView's names
    default void resetState() {
    }

    default void setAttachment(Uri dataUri, String text, Map extras, int cancelMode) {
    }

    default void clearImage() {
    }

    default void showPlaceholder() {
    }

    default void setMaxSize(int maxMessageSize) {
    }

    default void wrapUpAttachment() {
    }

    default void cancelTransfer() {
    }

    default void setProgress(int progress) {
    }

    default void hideProgress() {
    }

    default void setEditable(boolean editable) {
    }

    default void setCaption(String text) {
    }

    default void setSource(String sourceAddress, Uri fileUri) {
    }

    default void markSelected(boolean selected) {
    }

    default void setThumbnail(Bitmap thumbnail) {
    }

    default void setLoading(boolean isLoading) {
    }

    default void pauseUpdates() {
    }

    default void resumeUpdates() {
    }

    // VideoAttachmentView's names
    default void pause() {
    }

    default void stop() {
    }

    default void setVideoFromUri(Uri uri, String s, Map map, int i) {
    }

    default void setPosterBitmap(Bitmap bitmap) {
    }

    default void resume() {
    }

    default void setPlaying(boolean flag) {
    }

    default void setMuted(boolean flag) {
    }

    default void setVideo(String s, Uri uri) {
    }

    default void setLooping(boolean flag) {
    }

    default void prepare() {
    }

    default void release() {
    }

    default void seekToStart() {
    }

    default void reset() {
    }

    default void onComplete() {
    }

    default void setPosition(int i) {
    }

    default void setDuration(int i) {
    }

    // The message row's names
    default void onLoadStart() {
    }

    default void onLoadEnd() {
    }

    default void onMediaReady(Uri uri, String type, Map columnsMap, int dataOffset) {
    }

    default void setImage(Bitmap bitmap) {
    }

    default void onReset() {
    }

    default void onRetryChanged(boolean b) {
    }

    default void onTextChanged(String s) {
    }

    default void onAttachChanged(boolean b) {
    }

    default void onFileReady(String text, Uri uri) {
    }

    default void setVideo(Bitmap bitmap) {
    }

    default void onSizeChanged(boolean b) {
    }

    default void onStateChanged() {
    }

    default void onDismiss() {
    }

    default void onHide() {
    }

    default void onShow() {
    }

    default void onClear() {
    }

    default void onProgressChanged(int progress) {
    }

    default void onIndexChanged(int textLen) {
    }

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
