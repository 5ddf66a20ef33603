package com.dorverix.codec;

/**
 * What the parser must know of EXIF tags: which tags point to another section (and which), and
 * which hold file offsets rather than data, so two files are not told apart by them.
 */
public class TagDefinitions {

    static final short TAG_EXIF_POINTER = (short) 0x8769;
    static final short TAG_GPS_POINTER = (short) 0x8825;
    static final short TAG_INTEROP_POINTER = (short) 0xA005;
    static final short TAG_STRIP_OFFSETS = 0x0111;
    static final short TAG_STRIP_BYTE_COUNTS = 0x0117;
    static final short TAG_THUMBNAIL_OFFSET = 0x0201;
    static final short TAG_THUMBNAIL_LENGTH = 0x0202;

    /** The section a pointer tag leads to: 2 EXIF, 4 GPS, 3 interoperability; -1 for other tags. */
    int getPointedSection(short tag) {
        switch (tag) {
            case TAG_EXIF_POINTER:
                return 2;
            case TAG_GPS_POINTER:
                return 4;
            case TAG_INTEROP_POINTER:
                return 3;
            default:
                return -1;
        }
    }

    static boolean isSkippedTag(short tag) {
        return tag == TAG_EXIF_POINTER || tag == TAG_GPS_POINTER || tag == TAG_INTEROP_POINTER
                || tag == TAG_STRIP_OFFSETS || tag == TAG_THUMBNAIL_OFFSET;
    }
}
