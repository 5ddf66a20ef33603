package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.ComposeMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxActivityTest {
    private static void insert(String address, int box) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", "hi " + address);
        SmsMmsDbManager.insert2(RuntimeEnvironment.getApplication(), Uri.parse("content://sms/inbox"), sms, box);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsOnlyThePrivateThreadsOpensOneInThePrivateStoreAndDeletesIt() throws Exception {
        PhoneProviders.install();
        insert("5550100", 1);
        insert("5550199", 0);
        PrivateBoxActivity activity = Robolectric.setupActivity(PrivateBoxActivity.class);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("EXTRA_DC_SRC", 0));
        assertEquals(list.getAdapter().getItemId(0), intent.getLongExtra("thread_id", 0));

        PrivateBoxActivity.confirmDeleteThread(list.getAdapter().getItemId(0), activity.queryHandler);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
