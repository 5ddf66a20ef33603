/*
 * Keeps byte payloads in a disk cache under a 64-bit CRC of a key built from the url. put stores
 * the key bytes followed by the data. get reads by the same CRC and accepts the entry only if it
 * starts with the exact key bytes, so two urls whose CRCs collide are not confused. Every disk
 * cache call is synchronized on the diskCache object, which is shared by get, put and close.
 */
package com.dorverix.util;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class CrcKeyedCache {
    private static long[] crcTable;
    private DiskCache diskCache;
    private Context context;

    static {
        // Builds the 256-entry table for the byte-at-a-time CRC below. Each entry is its index run
        // through eight shift-and-xor steps.
        crcTable = new long[256];
        int i = 0;
        while (i < 256) {
            int bit;
            long crc = (long) i;
            for (bit = 0; bit < 8; bit++) {
                long shift = (crc & 1) != 0 ? -7661587058870466123L : 0;
                crc = (crc >> 1) ^ shift;
            }
            crcTable[i] = crc;
            i++;
        }
    }

    public CrcKeyedCache(Context context) {
        this.diskCache = ThumbnailManager.open(context, "imgcache", 500, 20971520, 3);
        this.context = context;
    }

    /**
     * Returns null on a miss, on a key mismatch, or when reading throws IOException.
     */
    public final ByteSlice get(String url, int width) {
        boolean matched = false;
        ByteSlice result = null;
        byte[] key = keyBytes(url, 1);
        long crc = crc64(key);
        try {
            byte[] bytes;
            synchronized (this.diskCache) {
                bytes = this.diskCache.read(crc);
            }
            if (bytes != null) {
                int i;
                int size = key.length;
                // Stored entries begin with their key bytes; a hit must match them.
                if (bytes.length >= size) {
                    for (i = 0; i < size; i++) {
                        if (key[i] != bytes[i]) {
                            break;
                        }
                    }
                    // i reaches size only when the loop ran to the end without a mismatch.
                    if (i >= size) {
                        matched = true;
                    }
                }
                if (matched) {
                    int length = key.length;
                    // The slice holds the whole stored array, with length marking where the
                    // payload starts, just after the key bytes.
                    result = new ByteSlice(bytes, length);
                }
            }
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Example: for url "a" the key text is "a+1", which is 6 bytes. With 10 data bytes, a 16-byte
     * array is written, and get later returns it with length 6. Write failures are swallowed.
     */
    public final void put(String url, int width, byte[] data) {
        byte[] key = keyBytes(url, 1);
        long crc = crc64(key);
        ByteBuffer buffer = ByteBuffer.allocate(key.length + data.length);
        buffer.put(key);
        buffer.put(data);
        synchronized (this.diskCache) {
            try {
                this.diskCache.write(crc, buffer.array());
            } catch (IOException e) {
            }
        }
    }

    /** Lets go of the disk cache; a new CrcKeyedCache opens it again. */
    public final void close() {
        synchronized (this.diskCache) {
            this.diskCache.close();
        }
    }

    public final void clear() {
        ThumbnailManager.clearAll(this.context);
    }

    private static byte[] keyBytes(String url, int width) {
        return toBytes16(url + "+" + width);
    }

    private static long crc64(byte[] bytes) {
        // The CRC starts with all bits set, and no final xor is applied.
        long crc = -1;
        for (byte value : bytes) {
            // The table index is the low 8 bits of the running CRC xored with the next byte.
            crc = (crc >> 8) ^ crcTable[((int) crc ^ value) & 255];
        }
        return crc;
    }

    /**
     * Writes each char as two bytes, low then high; for example, 'A' (0x41) becomes 0x41, 0x00.
     */
    private static byte[] toBytes16(String text) {
        int i = 0;
        byte[] bytes = new byte[(text.length() * 2)];
        char[] charArray = text.toCharArray();
        int length = charArray.length;
        int pos = 0;
        while (i < length) {
            int next = pos + 1;
            bytes[pos] = (byte) (charArray[i] & 255);
            pos = next + 1;
            bytes[next] = (byte) (charArray[i] >> 8);
            i++;
        }
        return bytes;
    }
}
