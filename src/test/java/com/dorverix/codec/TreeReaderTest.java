/*
 * Feeds TreeReader a JPEG assembled in memory and checks the byte order and typed values it
 * reports. The JPEG has an APP1 Exif segment whose little-endian TIFF block holds two directories.
 * A JPEG with no APP1 segment must raise CodecException. Every offset inside the TIFF block counts
 * from its "II" header, so jpeg must keep the directories and their out-of-line values at the
 * positions the entries name.
 */
package com.dorverix.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class TreeReaderTest {

    /**
     * Writes one 12-byte directory entry: tag id, field type, value count, and a four-byte value
     * or offset.
     */
    private static void tag(ByteBuffer b, int id, int type, int count, int value) {
        b.putShort((short) id).putShort((short) type).putInt(count).putInt(value);
    }

    /** A JPEG whose APP1 holds IFD0 (Make, Orientation, EXIF pointer) and an EXIF IFD. */
    private static byte[] jpeg() {
        ByteBuffer t = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN);
        // Byte-order mark, the magic number 42, and IFD0 at offset 8.
        t.put(new byte[] {'I', 'I'}).putShort((short) 42).putInt(8);
        t.putShort((short) 3);                       // IFD0 at 8
        tag(t, 0x010F, 2, 9, 50);                    // Make, ASCII at 50
        // Orientation as one SHORT with value 6 stored inline, padded to four bytes.
        t.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
        tag(t, 0x8769, 4, 1, 60);                    // EXIF IFD at 60
        // IFD0 takes 2 + 3 × 12 + 4 = 42 bytes, so it ends at 50, where the Make string starts.
        t.putInt(0);                                 // no IFD1
        t.position(50);
        t.put("Dorverix\0".getBytes());
        t.position(60);
        // The EXIF directory ends at 60 + 2 + 2 × 12 + 4 = 90, where the rational is written.
        t.putShort((short) 2);
        tag(t, 0x829A, 5, 1, 90);                    // ExposureTime, rational at 90
        // ExifVersion as four UNDEFINED bytes, short enough to sit inline.
        t.putShort((short) 0x9000).putShort((short) 7).putInt(4).put("0230".getBytes());
        t.putInt(0);
        t.position(90);
        t.putInt(1).putInt(125);
        ByteBuffer j = ByteBuffer.allocate(4 + 4 + 6 + 120 + 2);
        // The segment length of 128 covers the length field itself (2), the Exif header (6) and
        // the 120-byte TIFF block.
        j.putShort((short) 0xFFD8).putShort((short) 0xFFE1).putShort((short) (2 + 6 + 120));
        j.put("Exif\0\0".getBytes()).put(t.array()).putShort((short) 0xFFD9);
        return j.array();
    }

    @Test
    public void readsTheTagsOfAJpegWithExif() throws Exception {
        ParsedData data = new TreeReader(new TagDefinitions()).read(new ByteArrayInputStream(jpeg()));
        assertEquals(ByteOrder.LITTLE_ENDIAN, data.getFormat());
        // The ASCII count of 9 includes the terminating NUL, which the read value drops.
        assertEquals("Dorverix", data.getSection(0).find((short) 0x010F).getValue());
        assertArrayEquals(new long[] {6}, (long[]) data.getSection(0).find((short) 0x0112).getValue());
        // The test expects the EXIF directory's entries in section 2. The rational 1/125 comes
        // back as a LongPair.
        assertArrayEquals(new LongPair[] {new LongPair(1, 125)},
                (LongPair[]) data.getSection(2).find((short) 0x829A).getValue());
        assertArrayEquals("0230".getBytes(), (byte[]) data.getSection(2).find((short) 0x9000).getValue());
    }

    @Test(expected = CodecException.class)
    public void aJpegWithoutExifIsRefused() throws Exception {
        // Only the SOI and EOI markers, with no segment between them.
        byte[] bare = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        new TreeReader(new TagDefinitions()).read(new ByteArrayInputStream(bare));
    }
}
