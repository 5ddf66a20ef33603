package com.dorverix.ui;

/** The kind of a message being sent: plain text or multimedia. */
public enum MessageType {
    SMS, MMS
}
