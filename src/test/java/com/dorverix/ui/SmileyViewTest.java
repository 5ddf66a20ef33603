/*
 * Checks the recent-smiley list kept by SmileyView: it holds at most 21 entries with the newest at
 * index 0, drops the oldest on overflow, and moves a repeated entry to the front instead of adding
 * it twice.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmileyViewTest {
    @Test
    public void recentSmileysKeepTheNewest21AndAReusedOneMovesToTheFront() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SmileyView view = new SmileyView(activity, SmileyTab.GIF);
        // Adding e0 through e24 is four past the cap, so e0 to e3 are dropped and e4 ends up last,
        // at index 20.
        for (int i = 0; i < 25; i++) {
            SmileyView.addRecentSmiley(view, "e" + i);
        }
        assertEquals(21, view.recentSmileys.size());
        assertEquals("e24", view.recentSmileys.get(0));
        assertEquals("e4", view.recentSmileys.get(20));

        // e10 is already present, so the size stays 21 and it appears once, now ahead of e24.
        SmileyView.addRecentSmiley(view, "e10");
        assertEquals(21, view.recentSmileys.size());
        assertEquals("e10", view.recentSmileys.get(0));
        assertEquals("e24", view.recentSmileys.get(1));
        assertEquals(1, java.util.Collections.frequency(view.recentSmileys, "e10"));

        // A new entry pushes out the last one, e4, which leaves e5 at index 20.
        SmileyView.addRecentSmiley(view, "new");
        assertEquals(21, view.recentSmileys.size());
        assertEquals("new", view.recentSmileys.get(0));
        assertEquals("e5", view.recentSmileys.get(20));
    }
}
