package com.dorverix.ui;

import com.dorverix.util.ImageResult;
import com.dorverix.util.ResultCallback;

/**
 * Gets a thumbnail of MmsThumbnailPresenter's first slide: hands it to the presenter's done
 * callback, or without one shows it in the presenter's view (a video's frame as the video). A
 * failed load shows nothing.
 */
final class MmsImageLoadedCallback implements ResultCallback {
    private final MmsThumbnailPresenter presenter;

    MmsImageLoadedCallback(MmsThumbnailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Object result, Throwable error) {
        if (error != null || !(result instanceof ImageResult)) {
            return;
        }
        if (presenter.mOnLoadedCallback != null) {
            presenter.mOnLoadedCallback.onComplete(result, null);
            return;
        }
        ImageResult image = (ImageResult) result;
        MessageViewCallback view = (MessageViewCallback) presenter.mView;
        if (image.fromCache) {
            view.setVideo(image.bitmap);
        } else {
            view.setImage(image.bitmap);
        }
    }
}
