package com.dorverix.util;

/**
 * The languages MessageUtils.isLocaleListed looks for. Which ones were meant is not told by the
 * code (nothing calls it); these are the right-to-left languages.
 */
final class Languages {
    static final String FIRST_LISTED = "ar";
    static final String SECOND_LISTED = "fa";
    static final String THIRD_LISTED = "iw";
    static final String FOURTH_LISTED = "he";
    static final String FIFTH_LISTED = "ur";
    static final String SIXTH_LISTED = "yi";
}
