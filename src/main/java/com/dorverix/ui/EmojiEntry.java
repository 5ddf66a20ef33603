/*
 * Carries one emoji's code, the value SmileyChildClickListener records as a recent smiley.
 */
package com.dorverix.ui;

public class EmojiEntry {
    public String code;
}
