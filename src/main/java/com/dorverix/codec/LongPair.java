/*
 * Immutable pair of longs that is compared and hashed by both values, so it can serve as a map or
 * set key; toString renders it as "first/second".
 */
package com.dorverix.codec;

public final class LongPair {

    private final long first;
    private final long second;


    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public final long getFirst() {
        return first;
    }

    public final long getSecond() {
        return second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof LongPair) {
            LongPair p = (LongPair) obj;
            return p.first == this.first && p.second == this.second;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds each 64-bit value into an int by XORing its high and low halves, then combines the
        // two with the usual 31 multiplier; for example (1, 0) gives 31 * 1 + 0 = 31.
        int result = (int) (first ^ (first >>> 32));
        result = 31 * result + (int) (second ^ (second >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        return sb.append(first)
                .append("/")
                .append(second).toString();
    }
}
