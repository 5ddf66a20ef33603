/*
 * Drives PrivateBoxActivity, the list of conversations held in the private store, and checks which
 * threads it lists and how they open, delete and show unread state. Messages are seeded straight
 * into a chosen box with insert2, then the activity loads them in the background; idle gives that
 * loading time before any list is read. Opening a thread goes through ComposeMessageActivity with
 * the source marked private, and deleting goes through a confirm dialog that uses the activity's
 * query handler.
 */
package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.ComposeMessageActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxActivityTest {
    /**
     * Seeds an unread message.
     */
    private static void insert(String address, int box) {
        insert(address, box, 0);
    }

    /**
     * Body "hi <address>", stored in the given box (0 phone, 1 private); read is 0 for unread, 1
     * for read.
     */
    private static void insert(String address, int box, int read) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", "hi " + address);
        sms.put("read", read);
        SmsMmsDbManager.insert2(RuntimeEnvironment.getApplication(), Uri.parse("content://sms/inbox"), sms, box);
    }

    /**
     * Runs a fixed 50 rounds of 10 ms with a looper idle each, about 0.5 s, and doesn't check for
     * anything, so slower background work would be read too early.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsOnlyThePrivateThreadsOpensOneInThePrivateStoreAndDeletesIt() throws Exception {
        PhoneProviders.install();
        // One private thread and one phone thread: only the first may be listed.
        insert("5550100", 1);
        insert("5550199", 0);
        PrivateBoxActivity activity = Robolectric.setupActivity(PrivateBoxActivity.class);
        idle();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), intent.getComponent().getClassName());
        // The compose screen is told to read from the private store (1) and which thread to open.
        assertEquals(1, intent.getIntExtra("EXTRA_DC_SRC", 0));
        assertEquals(list.getAdapter().getItemId(0), intent.getLongExtra("thread_id", 0));

        // Shows the same confirm dialog as the list does, handing it the activity's own handler so
        // the list requeries after the delete.
        PrivateBoxActivity.confirmDeleteThread(list.getAdapter().getItemId(0), activity.queryHandler);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete and the requery it starts finish before the count is read.
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Every unread private thread shows the mark and a bold title, whatever its id; reading one clears its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real paint, so the bold title shows
    public void eachUnreadThreadIsMarkedAndReadingOneClearsOnlyItsMark() throws Exception {
        PhoneProviders.install();
        // Thread 1 is read, threads 2 and 3 unread, so the expected marks by id are false, true,
        // true.
        insert("5550100", 1, 1);
        insert("5550144", 1, 0);
        insert("5550166", 1, 0);
        ActivityController<PrivateBoxActivity> box = Robolectric.buildActivity(PrivateBoxActivity.class).setup();
        idle();
        assertEquals(Arrays.asList(false, true, true), marks(box.get()));

        ListView list = (ListView) box.get().findViewById(R.id.list);
        // Finds the list position of thread 2, falling back to position 2 when neither of the
        // first two rows has that id; with ids listed 3, 2, 1 it gives 1.
        int second = list.getAdapter().getItemId(0) == 2 ? 0 : list.getAdapter().getItemId(1) == 2 ? 1 : 2;
        // Paused as when the compose screen covers it, so the later resume reloads the list.
        box.pause();
        list.performItemClick(null, second, 2);
        // Setting up the compose screen with the intent the click started is what marks thread 2
        // read.
        Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(box.get()).getNextStartedActivity()).setup();
        // Brings the box back to the front through stop, restart, start and resume, as on return
        // from the compose screen.
        box.stop().restart().start().resume();
        idle();
        // Only thread 2's mark is cleared; thread 3 stays unread.
        assertEquals(Arrays.asList(false, false, true), marks(box.get()));
    }

    /** Whether each thread (by id, from 1) shows the unread mark and a bold title in the list. */
    private static List<Boolean> marks(PrivateBoxActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Indexed by id minus 1, so the listed ids must run 1 to the count or the store below
        // fails.
        Boolean[] marks = new Boolean[list.getAdapter().getCount()];
        for (int i = 0; i < marks.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean mark = row.findViewById(R.id.unread).getVisibility() == View.VISIBLE;
            // The unread mark and a fake-bold date title must agree on every row.
            assertEquals(mark, ((TextView) row.findViewById(R.id.date)).getPaint().isFakeBoldText());
            marks[(int) list.getAdapter().getItemId(i) - 1] = mark;
        }
        return Arrays.asList(marks);
    }
}
