/*
 * Base for presenters that put a conversation model's content into a view. The view is held as a
 * plain Object for subclasses to cast. The store number given at construction stays fixed, while
 * the model and view can be swapped with setModel and setView.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.model.ConversationModel;
import com.dorverix.util.ResultCallback;

/**
 * Shows a message model's content in a view (a MessageViewCallback; the subclasses cast it).
 */
public abstract class ThumbnailPresenter {
    protected final Context mContext;
    protected Object mView;
    protected ConversationModel mModel;
    private final int dbSrc;

    public ThumbnailPresenter(Context context, Object view, ConversationModel model, int dbSrc) {
        mContext = context;
        mView = view;
        mModel = model;
        this.dbSrc = dbSrc;
    }

    public int getDbSrc() {
        return dbSrc;
    }

    public void setModel(ConversationModel model) {
        mModel = model;
    }

    public void setView(Object view) {
        mView = view;
    }

    public abstract void present(ResultCallback doneCallback);

    public abstract void onModelChanged(ConversationModel model, boolean dataChanged);

    public abstract void cancelBackgroundLoading();
}
