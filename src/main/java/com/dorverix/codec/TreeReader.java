/*
 * Builds a ParsedData tree from a stream by opening a StreamParser with the tag lookup and
 * dispatching on each event code it returns. Code 0 opens a section, and codes 1 and 2 deliver
 * entries that are filed into the section named by their section id. Codes 3 and 4 read a raw data
 * block and an indexed chunk into the tree. A section event is therefore expected before its
 * entries.
 */
package com.dorverix.codec;

import java.io.IOException;
import java.io.InputStream;

final class TreeReader {

    private final TagDefinitions lookup;

    TreeReader(TagDefinitions lookup) {
        this.lookup = lookup;
    }

    // Consumes parser events until the end event (5) and collects sections, entries and data blocks.
    protected final ParsedData read(InputStream stream) throws CodecException, IOException {
        StreamParser reader = StreamParser.open(stream, lookup);
        ParsedData tree = new ParsedData(reader.getFormat());
        while (true) {
            switch (reader.next()) {
                case 0:
                    Section section = new Section(reader.getSectionId());
                    tree.addSection(section);
                    continue;
                case 1:
                    Entry entry = reader.getEntry();

                    // An entry without a value is not stored here; it is handed back to the parser
                    // through deferValue.
                    if (!entry.hasValue()) {
                        reader.deferValue(entry);
                        continue;
                    }

                    // The entry's own section id picks the section it joins, so this relies on
                    // that section already being in the tree.
                    Section sectionInner = tree.getSection(entry.getSectionId());
                    sectionInner.add(entry);
                    continue;
                case 2:
                    Entry entryInner = reader.getEntry();
                    // Entries of type 7 have their full value read from the parser before they are
                    // stored.
                    if (entryInner.getType() == 7) {
                        reader.readFullValue(entryInner);
                    }

                    Section sectionNested = tree.getSection(entryInner.getSectionId());
                    sectionNested.add(entryInner);
                    continue;
                case 3:
                    int blockSize = reader.getBlockSize();
                    // A negative size means there is nothing to read, so the event is passed over
                    // without touching the tree.
                    if (blockSize < 0) {
                        continue;
                    }
                    byte[] bytes = new byte[blockSize];
                    // The block is stored only when one read fills the whole buffer; otherwise it
                    // is discarded.
                    if (bytes.length == reader.read(bytes)) {
                        tree.setBlock(bytes);
                    }
                    continue;
                case 4:
                    int chunkSize = reader.getChunkSize();
                    if (chunkSize < 0) {
                        continue;
                    }
                    byte[] bytes2 = new byte[chunkSize];
                    if (bytes2.length == reader.read(bytes2)) {
                        // Chunks are stored under the index the parser reports, while code 3 sets
                        // the tree's single block.
                        tree.setChunk(reader.getChunkIndex(), bytes2);
                    }
                    continue;
                case 5:
                    return tree;
            }
        }
    }
}
