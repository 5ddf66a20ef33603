/*
 * One merged row: source 1 is the primary cursor, 2 the secondary, and position is that cursor's
 * row.
 */
package com.dorverix.data;

final class MergeEntry {
    final MergedCursor owner;
    int source;
    int position;

    public MergeEntry(MergedCursor owner, int source, int position) {
        this.owner = owner;
        this.source = source;
        this.position = position;
    }
}
