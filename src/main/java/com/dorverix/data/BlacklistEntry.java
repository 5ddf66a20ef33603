package com.dorverix.data;

/**
 * The name the list code uses for a cached contact. Contact does all the work; the cache makes its
 * entries of this class, so a cached contact passes as either name.
 */
public class BlacklistEntry extends Contact {

    public BlacklistEntry(String number, String name) {
        super(number, name);
    }
}
