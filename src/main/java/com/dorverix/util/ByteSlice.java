/*
 * Holds a byte array and an int, both public and mutable.
 */
package com.dorverix.util;

public final class ByteSlice {
    public byte[] bytes;
    public int length;

    public ByteSlice(byte[] bytes, int length) {
        this.bytes = bytes;
        this.length = length;
    }
}
