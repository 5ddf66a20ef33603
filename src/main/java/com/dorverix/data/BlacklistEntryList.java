package com.dorverix.data;

/**
 * The name the list code uses for a list of cached contacts; ContactList does the work.
 */
public class BlacklistEntryList extends ContactList<BlacklistEntry> {
}
