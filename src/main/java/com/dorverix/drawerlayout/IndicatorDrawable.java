package com.dorverix.drawerlayout;

/**
 * A drawer indicator drawn by progress: 0 for a closed drawer, 1 for an open one.
 */
public interface IndicatorDrawable {
    void setProgress(float progress);
}
