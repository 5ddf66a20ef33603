package com.dorverix.ad;

/** What AdChecker counts for an ad. */
public enum AdEvent {
    SHOW_COUNT
}
