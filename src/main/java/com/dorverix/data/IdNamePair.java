/*
 * Mutable holder pairing a numeric id with a name through public fields.
 */
package com.dorverix.data;

public final class IdNamePair {

    public long id;
    public String name;

    public IdNamePair(long id, String name) {
        this.id = id;
        this.name = name;
    }

}
