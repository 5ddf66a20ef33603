package com.dorverix.smspopup.controls;

/**
 * Told when the pager's list of messages changes: the page shown and the number of messages.
 */
public interface DataChangeListener {
    void onDataChanged(int page, int state);
}
