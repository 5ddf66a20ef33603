package com.dorverix.smspopup.controls;

/**
 * Told when another message page is selected: the page and the number of messages.
 */
public interface PageSelectListener {
    void onPageSelected(int state, int page);
}
