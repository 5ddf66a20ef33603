/*
 * Stores each key's bytes in a file named by the key in hex. write overwrites that file and then
 * trims the directory, deleting files from the oldest modification time onward until both the file
 * count and the total size are within their limits. After close, reads miss and writes throw, but
 * the files stay on disk until deleteAll.
 */
package com.dorverix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Blobs by a long key, a file each in one directory; past its entry or byte limit the oldest
 * files go.
 */
public final class DiskCache {
    private final File dir;
    private final int maxEntries;
    private final long maxBytes;
    private boolean closed;

    DiskCache(File dir, int maxEntries, long maxBytes) {
        this.dir = dir;
        this.maxEntries = maxEntries;
        this.maxBytes = maxBytes;
        dir.mkdirs();
    }

    private File file(long key) {
        // For example, key 255 maps to the file "ff"; a negative key gives its 16-digit
        // two's-complement hex.
        return new File(dir, Long.toHexString(key));
    }

    /** The blob stored under key; null when there is none. */
    public byte[] read(long key) throws IOException {
        File file = file(key);
        // A closed cache answers like a miss.
        if (closed || !file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // Stops when the buffer is full or read returns no more bytes.
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            // A short read, from a file that shrank while it was being read, counts as a miss.
            return read == data.length ? data : null;
        } finally {
            in.close();
        }
    }

    public void write(long key, byte[] data) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        // Replaces any earlier blob with the same key.
        FileOutputStream out = new FileOutputStream(file(key));
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // Trims after every successful write, so the limits hold again once write returns.
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory is missing or cannot be read; nothing is trimmed
        // then.
        if (files == null) {
            return;
        }
        long bytes = 0;
        for (File file : files) {
            bytes += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes the oldest files while the remaining count is above maxEntries or the remaining
        // bytes are above maxBytes. For example, with maxEntries 3, five files and the bytes
        // within bounds, the two oldest go.
        for (int i = 0, count = files.length; i < files.length && (count > maxEntries || bytes > maxBytes); i++, count--) {
            bytes -= files[i].length();
            files[i].delete();
        }
    }

    void close() {
        closed = true;
    }

    /** Removes every blob. */
    void deleteAll() {
        File[] files = dir.listFiles();
        // Runs whether or not the cache is closed.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}
