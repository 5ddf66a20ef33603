/*
 * Each callback call appends its result and error pair to a list, and await polls that list's size
 * while idling the main looper, since results arrive through it. Three loads of two URIs are made
 * in sequence, and the test checks each load's entry by its index.
 */
package com.dorverix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.dorverix.MmsApp;
import com.dorverix.provider.PhoneProviders;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.MultimediaMessagePdu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PDU loader: errors reach the callback; a loaded message is then served at once. */
@RunWith(RobolectricTestRunner.class)
public class PduCacheTest {
    private final List<Object[]> results = new ArrayList<Object[]>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onComplete(Object result, Throwable error) {
            results.add(new Object[] {result, error});
        }
    };

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each time; on
     * timeout it just returns and the index access that follows fails.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aMissingMessageEndsInAnErrorAndALoadedOneComesFromTheCache() throws Exception {
        PhoneProviders.install();
        MmsApp app = MmsApp.getInstance();
        PduCache loader = PduCache.getInstance(app, 0);

        loader.load(Uri.parse("content://mms/99"), true, callback);
        await(1);
        assertTrue(results.get(0)[1] instanceof MmsException);
        assertNull(((PduResult) results.get(0)[0]).pdu);

        ContentValues values = new ContentValues();
        values.put("m_type", 132);
        values.put("msg_box", 1);
        values.put("sub", "hi");
        Uri message = Uri.parse("content://mms/"
                + app.getContentResolver().insert(Uri.parse("content://mms/inbox"), values).getLastPathSegment());
        loader.load(message, true, callback);
        await(2);
        PduResult loaded = (PduResult) results.get(1)[0];
        assertEquals("hi", ((MultimediaMessagePdu) loaded.pdu).getSubject().getString());
        // The inserted row has no parts, so the loaded message body has size 0.
        assertEquals(0, loaded.message.size());

        // Now cached: the callback runs before load returns, and the handle is already done.
        assertTrue(loader.load(message, true, callback).isDone());
        assertEquals(3, results.size());
    }
}
