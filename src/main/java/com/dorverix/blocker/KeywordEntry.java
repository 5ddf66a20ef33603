/*
 * Holds one blocking keyword that is matched against message bodies.
 */
package com.dorverix.blocker;

public final class KeywordEntry {
    public String keyword;
}
