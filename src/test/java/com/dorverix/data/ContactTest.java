/*
 * Checks how numbers resolve to contacts. setUp adds a contact named Ann with 5550100 and clears
 * the BlacklistEntry cache. One test resolves a semicolon-separated list of numbers. The other
 * checks that a non-blocking lookup reports the name later through a listener.
 */
package com.dorverix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorverix.MmsApp;
import com.dorverix.provider.PhoneProviders;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    private long annId;

    @Before
    public void setUp() {
        PhoneProviders.install();
        annId = PhoneProviders.addContact("Ann", "5550100");
        BlacklistEntry.clearAll(MmsApp.getInstance());
    }

    @Test
    public void aContactsNumberGetsItsNameAndAnyOtherNumberStandsForItself() {
        // "555-0100" differs from the stored number only by formatting, so it must resolve to Ann.
        BlacklistEntryList list = BlacklistEntryList.getEntries("555-0100;5550199", true, false);
        assertEquals("Ann, 5550199", list.formatNames(", "));
        assertEquals(annId, list.get(0).getContactId());
        assertTrue(list.get(0).isLocked());
        assertFalse(list.get(1).isLocked());
        // The list and Contact.get are expected to share one cached instance for the number.
        assertSame(list.get(0), Contact.get("5550100", false));
    }

    @Test
    public void aLookupThatMayNotBlockTellsTheListeners() throws Exception {
        final CountDownLatch named = new CountDownLatch(1);
        EntryUpdateListener listener = new EntryUpdateListener() {
            public void onEntryUpdated(BlacklistEntry entry) {
                if ("Ann".equals(entry.getName())) {
                    named.countDown();
                }
            }
        };
        BlacklistEntry.addListener(listener);
        try {
            // With false, the call returns at once with the bare number; the name is expected
            // through the listener within five seconds.
            assertEquals("5550100", BlacklistEntry.get("5550100", false).getNumber());
            assertTrue(named.await(5, TimeUnit.SECONDS));
        } finally {
            // The listener is removed in finally so it does not reach later tests.
            BlacklistEntry.removeListener(listener);
        }
    }
}
