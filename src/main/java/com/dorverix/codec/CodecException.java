package com.dorverix.codec;

/** The stream is not a JPEG with EXIF data, or its TIFF header is broken. */
public final class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }
}
