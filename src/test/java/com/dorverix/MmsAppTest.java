/*
 * Checks under Robolectric that MmsApp.getInstance is the application the runtime created, and
 * that inserting a text message through SmsMmsDbManager.insert2 into the installed phone providers
 * turns MmsApp's active flag from false to true.
 */
package com.dorverix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsAppTest {

    @Test
    public void theManifestsApplicationIsTheGlobalContextAndAStoreWriteAsksForARequery() {
        assertSame(RuntimeEnvironment.getApplication(), MmsApp.getInstance());
        PhoneProviders.install();

        MmsApp.setActive(false); // the conversation list has just queried
        ContentValues values = new ContentValues();
        values.put("address", "5550100");
        values.put("body", "hi");
        // Checked before the insert, so the true afterwards can only come from the write.
        assertFalse(MmsApp.isActive());
        SmsMmsDbManager.insert2(MmsApp.getInstance(), Uri.parse("content://sms/inbox"), values, 0);
        assertTrue(MmsApp.isActive());
    }
}
