/*
 * Callback told when a start position moves from one value to another.
 */
package com.dorverix.ui;

public interface PositionListener {
    void onPositionChanged(int oldStart, int newStart);
}
