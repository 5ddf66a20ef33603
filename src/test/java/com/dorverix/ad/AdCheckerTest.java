/*
 * Checks that AdChecker blocks a package after MAX_SHOWS_PER_DAY show events for it, that the
 * count is kept per package, and that the block lifts once the stored day is moved back by one.
 */
package com.dorverix.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdCheckerTest {

    @Test
    public void anAdIsBlockedForTheRestOfTheDayOnceShownThreeTimes() {
        Context context = RuntimeEnvironment.getApplication();
        // The check before each show proves the block stays off at every count below the limit.
        for (int i = 0; i < AdChecker.MAX_SHOWS_PER_DAY; i++) {
            assertFalse(AdChecker.isAdBlocked(context, "pkg.a"));
            AdChecker.recordEvent("pkg.a", AdEvent.SHOW_COUNT);
        }
        assertTrue(AdChecker.isAdBlocked(context, "pkg.a"));
        assertFalse(AdChecker.isAdBlocked(context, "pkg.b"));

        // Whole days since the epoch, minus one; e.g. a clock at 19000.5 days gives 19000, so
        // 18999 is stored.
        long yesterday = System.currentTimeMillis() / 86400000L - 1;
        context.getSharedPreferences("ad_checker", Context.MODE_PRIVATE).edit()
                .putLong("day", yesterday).commit();
        assertFalse(AdChecker.isAdBlocked(context, "pkg.a"));
    }
}
