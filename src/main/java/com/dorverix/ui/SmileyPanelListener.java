/*
 * Callback for the smiley panel closing and for an indexed selection change with a flag.
 */
package com.dorverix.ui;

public interface SmileyPanelListener {
    void onPanelClosed();

    void onSelectionChanged(int i, boolean z);
}
