/*
 * Layout callbacks that an attachment view adds to MessageViewCallback. They cover size with
 * offset, insets, crop bounds and a dimensions listener.
 */
package com.dorverix.ui;

public interface AttachmentLayoutListener extends MessageViewCallback
{
    public abstract void layoutAttachment(int width, int height, int xOffset, int yOffset);

    /**
     * The parameter order is left, right, top, bottom, unlike Android's usual left, top, right,
     * bottom.
     */
    public abstract void setInsets(int insetLeft, int insetRight, int insetTop, int insetBottom);

    public abstract void setCropBounds(int x, int y, int width, int height);

    public abstract void setDimensionsListener(DimensionsListener dimensionsListener);
}
