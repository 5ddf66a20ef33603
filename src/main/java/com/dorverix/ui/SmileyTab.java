/*
 * The two smiley panel tabs, spelled like the EMOJI and GIF tab ids that SmileyTabChangeListener
 * compares.
 */
package com.dorverix.ui;

public enum SmileyTab {
    EMOJI,
    GIF
}
