/*
 * Finds the APP1 Exif segment of a JPEG stream, keeps its TIFF bytes in memory and walks them as a
 * queue of events that the caller pulls with next(). The constructor checks the TIFF header and
 * queues section 0. Each section event parses that section's tag records and queues, in order, an
 * entry event per tag, its thumbnail data, then the sections it points to, so sections come
 * breadth-first. After each event the caller reads getSectionId, getEntry, or the data size and
 * read(). deferValue puts a tag back on the queue so its value is read later.
 */
package com.dorverix.codec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the EXIF (APP1) segment of a JPEG and hands out its content as events: 0 a section
 * starts, 1 a tag, 2 the value of a tag given back through deferValue, 3 the compressed
 * thumbnail, 4 a strip of an uncompressed thumbnail, 5 the end.
 */
final class StreamParser {

    private static final int EVENT_SECTION = 0;
    private static final int EVENT_ENTRY = 1;
    private static final int EVENT_VALUE = 2;
    private static final int EVENT_BLOCK = 3;
    private static final int EVENT_CHUNK = 4;
    private static final int EVENT_END = 5;

    private final ByteBuffer tiff;
    private final TagDefinitions lookup;
    private final ArrayDeque<Object[]> pending = new ArrayDeque<Object[]>();
    private final Set<Integer> visited = new HashSet<Integer>();

    private int sectionId;
    private Entry entry;
    private int dataOffset;
    private int dataSize = -1;
    private int chunkIndex;

    private StreamParser(byte[] tiffBytes, TagDefinitions lookup) throws CodecException {
        this.lookup = lookup;
        tiff = ByteBuffer.wrap(tiffBytes);
        // Eight bytes hold the byte-order mark, the magic number 42 and the offset of the first
        // section.
        if (tiffBytes.length < 8) {
            throw new CodecException("TIFF header too short");
        }
        if (tiffBytes[0] == 'I' && tiffBytes[1] == 'I') {
            tiff.order(ByteOrder.LITTLE_ENDIAN);
        } else if (tiffBytes[0] == 'M' && tiffBytes[1] == 'M') {
            tiff.order(ByteOrder.BIG_ENDIAN);
        } else {
            throw new CodecException("unknown byte order");
        }
        // getShort uses the byte order just set, so 42 must be stored in that order.
        if (tiff.getShort(2) != 42) {
            throw new CodecException("not a TIFF header");
        }
        // Like every offset here, this one counts from the first TIFF byte.
        queueSection(0, tiff.getInt(4));
    }

    /** Finds the EXIF segment of the JPEG in the stream. */
    static StreamParser open(InputStream stream, TagDefinitions lookup) throws CodecException, IOException {
        DataInputStream in = new DataInputStream(stream);
        try {
            // A JPEG starts with the SOI marker 0xFFD8; DataInputStream reads big-endian, which is
            // how JPEG markers are stored.
            if (in.readUnsignedShort() != 0xFFD8) {
                throw new CodecException("not a JPEG");
            }
            while (true) {
                int marker = in.readUnsignedByte();
                if (marker != 0xFF) {
                    throw new CodecException("bad JPEG marker");
                }
                // Extra 0xFF bytes before a marker are fill bytes and are skipped.
                while (marker == 0xFF) {
                    marker = in.readUnsignedByte();
                }
                // EOI or SOS means no metadata segment can follow, so the search stops.
                if (marker == 0xD9 || marker == 0xDA) {
                    throw new CodecException("no EXIF segment");
                }
                // The stored length counts its own two bytes, so a length field of 2 means an
                // empty segment and anything below 2 is invalid.
                int length = in.readUnsignedShort() - 2;
                if (length < 0) {
                    throw new CodecException("bad segment length");
                }
                byte[] segment = new byte[length];
                in.readFully(segment);
                // Only an APP1 segment starting with "Exif" and two zero bytes holds EXIF. Its six
                // header bytes are dropped so that the TIFF offsets count from index 0.
                if (marker == 0xE1 && length > 6 && segment[0] == 'E' && segment[1] == 'x'
                        && segment[2] == 'i' && segment[3] == 'f' && segment[4] == 0 && segment[5] == 0) {
                    byte[] tiffBytes = new byte[length - 6];
                    System.arraycopy(segment, 6, tiffBytes, 0, tiffBytes.length);
                    return new StreamParser(tiffBytes, lookup);
                }
            }
        } catch (EOFException e) {
            // Running out of stream before an Exif segment is reported as a CodecException rather
            // than an EOFException.
            throw new CodecException("no EXIF segment");
        }
    }

    ByteOrder getFormat() {
        return tiff.order();
    }

    private boolean inside(int offset, long size) {
        // offset + size is computed as a long, so a huge size cannot wrap round and pass. A
        // negative offset or size fails, e.g. a thumbnail length left at -1.
        return offset >= 0 && size >= 0 && offset + size <= tiff.capacity();
    }

    private void queueSection(int section, int offset) {
        // visited.add returns false for an offset seen before, so section pointers that loop back
        // cannot make the walk endless.
        if (inside(offset, 2) && visited.add(offset)) {
            pending.add(new Object[] {EVENT_SECTION, section, offset});
        }
    }

    /** The next event; the section's tags follow a section event in their order in the file. */
    int next() {
        // Events leave in queue order. A section event parses its section immediately, which
        // appends that section's events after everything already queued.
        while (!pending.isEmpty()) {
            Object[] event = pending.poll();
            int kind = (Integer) event[0];
            switch (kind) {
                case EVENT_SECTION:
                    sectionId = (Integer) event[1];
                    readSection(sectionId, (Integer) event[2]);
                    return EVENT_SECTION;
                case EVENT_ENTRY:
                case EVENT_VALUE:
                    entry = (Entry) event[1];
                    // Tags of type 7 get no value here; readFullValue fills them with their bytes.
                    if (kind == EVENT_VALUE && entry.getType() != 7) {
                        entry.setValue(readValue(entry));
                    }
                    return kind;
                default:
                    dataOffset = (Integer) event[1];
                    dataSize = (Integer) event[2];
                    chunkIndex = (Integer) event[3];
                    return kind;
            }
        }
        return EVENT_END;
    }

    /** Queues the tags of the section at offset, its sub-sections and thumbnail data. */
    private void readSection(int section, int offset) {
        // The entry count is unsigned 16-bit, and each record is 12 bytes: id, type, count, then
        // the value or its offset. E.g. 3 records at offset 8 span bytes 10 to 45, and end is 46,
        // where section 0 keeps the link to section 1.
        int count = tiff.getShort(offset) & 0xFFFF;
        int end = offset + 2 + count * 12;
        if (!inside(offset + 2, count * 12L)) {
            return;
        }
        long[] strips = null;
        long[] stripSizes = null;
        long thumbOffset = -1;
        long thumbLength = -1;
        ArrayDeque<int[]> pointers = new ArrayDeque<int[]>();
        for (int at = offset + 2; at < end; at += 12) {
            short type = tiff.getShort(at + 2);
            int unit = Entry.unitSize(type);
            long number = tiff.getInt(at + 4) & 0xFFFFFFFFL;
            // Unknown types have no unit size, and counts above Integer.MAX_VALUE do not fit
            // Entry, so such records produce no event.
            if (unit == 0 || number > Integer.MAX_VALUE) {
                continue;
            }
            Entry tag = new Entry(tiff.getShort(at), type, (int) number, section);
            long size = unit * number;
            // Values of up to 4 bytes sit in the record's last field; larger ones lie at the
            // offset that field holds, and tags whose data falls outside the TIFF bytes are
            // dropped below.
            tag.setOffset(size <= 4 ? at + 8 : tiff.getInt(at + 8));
            if (!inside(tag.getOffset(), size)) {
                continue;
            }
            if (size <= 4) {
                // Small values are read now; larger ones stay null until a value event or
                // readFullValue.
                tag.setValue(type == 7 ? readBytes(tag) : readValue(tag));
            }
            int pointed = lookup.getPointedSection(tag.getId());
            // A pointer tag is followed only when its value is inline; the first number is the
            // target section's offset, queued after this section's tags.
            if (pointed >= 0 && size <= 4) {
                pointers.add(new int[] {pointed, (int) ((long[]) tag.getValue())[0]});
            }
            // Only section 1 describes the thumbnail: strip offsets and byte counts for an
            // uncompressed one, or an offset and a length for a compressed one.
            if (section == 1) {
                switch (tag.getId()) {
                    case TagDefinitions.TAG_STRIP_OFFSETS:
                        strips = (long[]) readValue(tag);
                        break;
                    case TagDefinitions.TAG_STRIP_BYTE_COUNTS:
                        stripSizes = (long[]) readValue(tag);
                        break;
                    case TagDefinitions.TAG_THUMBNAIL_OFFSET:
                        thumbOffset = ((long[]) readValue(tag))[0];
                        break;
                    case TagDefinitions.TAG_THUMBNAIL_LENGTH:
                        thumbLength = ((long[]) readValue(tag))[0];
                        break;
                }
            }
            pending.add(new Object[] {EVENT_ENTRY, tag});
        }
        // thumbLength stays -1 when its tag is absent, which fails inside(), so both tags are
        // needed for the block event.
        if (thumbOffset >= 0 && inside((int) thumbOffset, thumbLength)) {
            pending.add(new Object[] {EVENT_BLOCK, (int) thumbOffset, (int) thumbLength, 0});
        }
        if (strips != null && stripSizes != null) {
            // Strips are paired by index up to the shorter array. A strip outside the data is left
            // out, but later strips keep their own index.
            for (int i = 0; i < strips.length && i < stripSizes.length; i++) {
                if (inside((int) strips[i], stripSizes[i])) {
                    pending.add(new Object[] {EVENT_CHUNK, (int) strips[i], (int) stripSizes[i], i});
                }
            }
        }
        for (int[] pointer : pointers) {
            queueSection(pointer[0], pointer[1]);
        }
        // Section 0 ends with a 4-byte link to section 1; queueSection rejects a link pointing
        // outside the data.
        if (section == 0 && inside(end, 4)) {
            queueSection(1, tiff.getInt(end));
        }
    }

    /** The value as typed: String, long[], LongPair[] or byte[]. */
    private Object readValue(Entry tag) {
        int at = tag.getOffset();
        int count = tag.getCount();
        switch (tag.getType()) {
            case 2: {
                byte[] bytes = readBytes(tag);
                int length = 0;
                // An ASCII value ends at its first zero byte, or at its count if there is none;
                // e.g. count 4 with bytes a, b, c, 0 gives "abc".
                while (length < bytes.length && bytes[length] != 0) {
                    length++;
                }
                return new String(bytes, 0, length, java.nio.charset.StandardCharsets.US_ASCII);
            }
            case 3: case 4: case 8: case 9: {
                long[] values = new long[count];
                for (int i = 0; i < count; i++) {
                    switch (tag.getType()) {
                        // Types 3 and 4 are unsigned and masked into the long; types 8 and 9 keep
                        // their sign.
                        case 3: values[i] = tiff.getShort(at + 2 * i) & 0xFFFF; break;
                        case 4: values[i] = tiff.getInt(at + 4 * i) & 0xFFFFFFFFL; break;
                        case 8: values[i] = tiff.getShort(at + 2 * i); break;
                        default: values[i] = tiff.getInt(at + 4 * i); break;
                    }
                }
                return values;
            }
            case 5: case 10: {
                LongPair[] values = new LongPair[count];
                for (int i = 0; i < count; i++) {
                    // A rational is two 4-byte numbers, numerator then denominator, so value i
                    // sits 8*i bytes in. Type 5 reads both unsigned, type 10 signed.
                    long first = tiff.getInt(at + 8 * i);
                    long second = tiff.getInt(at + 8 * i + 4);
                    values[i] = tag.getType() == 5
                            ? new LongPair(first & 0xFFFFFFFFL, second & 0xFFFFFFFFL)
                            : new LongPair(first, second);
                }
                return values;
            }
            default:
                // Types 1, 6, 7, 11 and 12 come back as raw bytes.
                return readBytes(tag);
        }
    }

    private byte[] readBytes(Entry tag) {
        // For tags built by readSection, this is the same span that inside() already checked.
        byte[] bytes = new byte[tag.getCount() * Entry.unitSize(tag.getType())];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = tiff.get(tag.getOffset() + i);
        }
        return bytes;
    }

    int getSectionId() {
        return sectionId;
    }

    Entry getEntry() {
        return entry;
    }

    /** The tag's value is read later, with an event 2 of its own. */
    void deferValue(Entry tag) {
        pending.add(new Object[] {EVENT_VALUE, tag});
    }

    /** Reads the whole value of the tag as bytes (for undefined data). */
    void readFullValue(Entry tag) {
        tag.setValue(readBytes(tag));
    }

    /**
     * Both size getters return the size from the most recent event 3 or 4, and -1 before any.
     */
    int getBlockSize() {
        return dataSize;
    }

    int getChunkSize() {
        return dataSize;
    }

    int getChunkIndex() {
        return chunkIndex;
    }

    /** Reads the thumbnail data of the current event 3 or 4. */
    int read(byte[] buffer) {
        // The copy is bounded by the buffer and by the end of the TIFF bytes, not by the event's
        // size. dataOffset advances, so the next call carries on where this one stopped.
        int length = Math.min(buffer.length, Math.max(0, tiff.capacity() - dataOffset));
        for (int i = 0; i < length; i++) {
            buffer[i] = tiff.get(dataOffset + i);
        }
        dataOffset += length;
        return length;
    }
}
