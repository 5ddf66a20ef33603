package com.dorverix.codec;

import java.util.Arrays;

/**
 * One EXIF tag of a section: its id, type (1 byte, 2 ASCII, 3 short, 4 long, 5 rational,
 * 7 undefined, 9 signed long, 10 signed rational), count and value. The value is a String for
 * ASCII, byte[] for bytes and undefined, long[] for the integer types and LongPair[] for
 * rationals; it is null until read.
 */
public final class Entry {

    private final short id;
    private final short type;
    private final int count;
    private int sectionId;
    private int offset;
    private Object value;

    Entry(short id, short type, int count, int sectionId) {
        this.id = id;
        this.type = type;
        this.count = count;
        this.sectionId = sectionId;
    }

    /** Bytes of one value of this type; 0 for an unknown type. */
    static int unitSize(short type) {
        switch (type) {
            case 1: case 2: case 6: case 7:
                return 1;
            case 3: case 8:
                return 2;
            case 4: case 9: case 11:
                return 4;
            case 5: case 10: case 12:
                return 8;
            default:
                return 0;
        }
    }

    public short getId() {
        return id;
    }

    public short getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    int getSectionId() {
        return sectionId;
    }

    void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    int getOffset() {
        return offset;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    boolean hasValue() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Entry)) {
            return false;
        }
        Entry other = (Entry) obj;
        return other.id == id && other.type == type && other.count == count
                && Arrays.deepEquals(new Object[] {other.value}, new Object[] {value});
    }

    @Override
    public int hashCode() {
        return id;
    }
}
