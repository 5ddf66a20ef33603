package com.dorverix.ui;

/** The delivery state of a sent message, from its status column. */
public enum MessageDirection {
    NONE, INFO, FAILED, PENDING, RECEIVED
}
