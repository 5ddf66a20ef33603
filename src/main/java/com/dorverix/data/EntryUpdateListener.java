package com.dorverix.data;

/**
 * Told, on the lookup thread, when a cached contact's name, number or photo changed.
 */
public interface EntryUpdateListener {

    void onEntryUpdated(BlacklistEntry entry);
}
