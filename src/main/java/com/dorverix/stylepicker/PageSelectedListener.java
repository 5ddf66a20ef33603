package com.dorverix.stylepicker;

/**
 * Called with the new current index once a swipe commits, before its animation ends.
 */
public interface PageSelectedListener {
    void onPageSelected(int index);
}
