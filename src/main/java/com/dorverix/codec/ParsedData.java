package com.dorverix.codec;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** What TreeReader collected: the sections (0 IFD0, 1 IFD1, 2 EXIF, 3 interop, 4 GPS) and the thumbnail. */
final class ParsedData {

    private final ByteOrder format;
    private final Section[] sections = new Section[Section.getCodes().length];
    private byte[] block;
    private final List<byte[]> chunks = new ArrayList<byte[]>();

    ParsedData(ByteOrder format) {
        this.format = format;
    }

    ByteOrder getFormat() {
        return format;
    }

    void addSection(Section section) {
        sections[section.getTag()] = section;
    }

    /** The section with this code; an empty one is added when the file had none. */
    Section getSection(int code) {
        if (sections[code] == null) {
            sections[code] = new Section(code);
        }
        return sections[code];
    }

    /** The compressed (JPEG) thumbnail. */
    void setBlock(byte[] bytes) {
        block = bytes;
    }

    /** One strip of an uncompressed thumbnail. */
    void setChunk(int index, byte[] bytes) {
        while (chunks.size() <= index) {
            chunks.add(null);
        }
        chunks.set(index, bytes);
    }
}
