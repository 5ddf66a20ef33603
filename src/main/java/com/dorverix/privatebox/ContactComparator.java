/*
 * Orders map entries by their String keys in natural, case-sensitive lexicographic order. A
 * non-String key fails the cast with ClassCastException, and a null key fails on toString.
 */
package com.dorverix.privatebox;

import java.util.Comparator;
import java.util.Map;

final class ContactComparator implements Comparator {
    final PrivateBoxContactActivity activity;
    ContactComparator(PrivateBoxContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Map.Entry entry1 = (Map.Entry)lhs;
        Map.Entry entry2 = (Map.Entry)rhs;
        String key1 = (String)entry1.getKey();
        String key2 = (String)entry2.getKey();
        String keyString1 = key1.toString();
        String keyString2 = key2.toString();
        return keyString1.compareTo(keyString2);
    }
}
