/*
 * Groups entries keyed by their id under an integer tag, and adding an entry stamps the section's
 * tag onto it. Two sections are equal when their tags and entry counts match and each entry of the
 * other section that TagDefinitions does not mark as skipped equals this section's entry under the
 * same id.
 */
package com.dorverix.codec;

import java.util.HashMap;
import java.util.Map;

final class Section {

    private static final int[] codes = new int[]{0, 1, 2, 3, 4};
    private final Map entries = new HashMap();
    private final int tag;
    private int count = 0;

    Section(int tag) {
        this.tag = tag;
    }

    protected static int[] getCodes() {
        return codes;
    }

    protected final int getTag() {
        return tag;
    }

    protected final Entry find(short code) {
        return (Entry) entries.get(code);
    }

    /**
     * Overwrites the entry's section id before storing it, so an entry always reports the section
     * that last added it; returns the entry previously stored under that id, or null.
     */
    protected final Entry add(Entry entry) {
        entry.setSectionId(tag);
        return (Entry) entries.put(entry.getId(), entry);
    }

    private int entryCount() {
        return entries.size();
    }

    @Override
    public final boolean equals(Object entry) {

        if (this == entry) {
            return true;
        }

        if (entry == null) {
            return false;
        }

        if (entry instanceof Section) {
            Section parent = (Section) entry;
            if (parent.tag == this.tag && parent.entryCount() == entryCount()) {
                Entry[] values = (Entry[]) parent.entries.values().toArray(new Entry[parent.entries.size()]);
                for (Entry data : values) {
                    // Entries with skipped tags are left out of the comparison, so sections that
                    // differ only in those entries still compare equal when their counts agree.
                    if (!TagDefinitions.isSkippedTag(data.getId()) && !data.equals((Entry) entries.get(data.getId()))) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }
}
