/*
 * Kinds of media an attachment upload can carry, passed along with each retry.
 */
package com.dorverix.snapmessage;

public enum MediaType {
    HTML,
    Image,
    AUDIO,
    VIDEO
}
