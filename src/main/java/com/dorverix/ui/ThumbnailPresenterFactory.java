package com.dorverix.ui;

import android.content.Context;

import com.dorverix.model.ConversationModel;

/** Makes the presenter named by its simple class name (a ThumbnailPresenter of this package). */
final class ThumbnailPresenterFactory {
    private ThumbnailPresenterFactory() {
    }

    static ThumbnailPresenter getPresenter(String name, Context context, MessageListItem view,
            ConversationModel model, int dbSrc) {
        try {
            return (ThumbnailPresenter) Class.forName("com.dorverix.ui." + name)
                    .getConstructors()[0].newInstance(context, view, model, dbSrc);
        } catch (Exception e) {
            throw new IllegalArgumentException("No presenter " + name, e);
        }
    }
}
