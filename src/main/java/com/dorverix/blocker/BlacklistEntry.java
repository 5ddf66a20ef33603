/*
 * Holds one blacklisted contact: a display name and a phone number.
 */
package com.dorverix.blocker;

public final class BlacklistEntry {
    public String name;
    public String phone;
}
