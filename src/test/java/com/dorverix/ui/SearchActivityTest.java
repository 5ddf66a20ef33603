/*
 * Checks the search screen against fake telephony providers. A contact and three SMS rows are
 * inserted, and the activity is started with a query extra. The test then reads the list adapter's
 * rows, expecting only the matching messages, each prefixed with the sender's contact name, newest
 * first.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dorverix.provider.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static void sms(Application app, String box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/" + box), values);
    }

    @Test
    public void searchListsTheMessagesThatContainTheQueryWithTheSendersName() {
        Application app = RuntimeEnvironment.getApplication();
        // Providers must be installed before any contact or SMS insert, or the resolver has
        // nowhere to write them.
        PhoneProviders.install();
        PhoneProviders.addContact("Bob Stone", "5550111");
        sms(app, "inbox", "5550111", "The parcel has arrived", 1000L);
        sms(app, "inbox", "5550100", "See you at noon", 2000L);
        sms(app, "sent", "5550111", "Thanks, parcel picked up", 3000L);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("query", "parcel")).setup().get();

        // The list is taken as the first child of the content frame, so this depends on the
        // activity using a ListView as its root view.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // The sent message dated 3000 comes before the inbox one dated 1000, so rows are newest
        // first; the 2000 message lacks "parcel" and is left out, giving the count of 2.
        assertEquals("Bob Stone: Thanks, parcel picked up", list.getAdapter().getItem(0));
        assertEquals("Bob Stone: The parcel has arrived", list.getAdapter().getItem(1));
    }
}
