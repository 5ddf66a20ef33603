/*
 * Callback that receives a new width and height through onDimensionsChanged.
 */
package com.dorverix.ui;

public interface DimensionsListener {
    public void onDimensionsChanged(int width, int height);
}
