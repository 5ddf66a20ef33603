/*
 * Drives the backup and restore preferences of BackupRestorePreferenceActivity end to end under
 * Robolectric. Each test seeds messages through SmsMmsDbManager.insert2 and triggers a preference
 * through run. run confirms the dialog and waits until the background task and its progress dialog
 * have finished. The test then compares the stores, read back with rows. Between backup and
 * restore the tests call PhoneProviders.install again, as setUp does. Further tests restore from a
 * hand-truncated backup file and check the intent that mails the backup files.
 */
package com.dorverix.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.settings.BackupRestorePreferenceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private BackupRestorePreferenceActivity activity;

    @Before
    public void setUp() {
        PhoneProviders.install();
        // setup() takes the activity through its lifecycle, so its preferences exist before
        // findPreference is called.
        activity = Robolectric.buildActivity(BackupRestorePreferenceActivity.class).setup().get();
    }

    private void put(int box, int type, String address, long date, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date);
        values.put("type", type);
        values.put("read", 1);
        values.put("body", body);
        SmsMmsDbManager.insert2(activity, Uri.parse("content://sms"), values, box);
    }

    /**
     * Flattens each row to "address|date|type|body", for example "5550100|1000|1|hello", sorted by
     * date, so two snapshots of a store compare with plain list equality whatever their row ids.
     * The cursor is read to its end and then closed.
     */
    private static List<String> rows(Context context, String uri) {
        List<String> rows = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(Uri.parse(uri),
                new String[] {"address", "date", "type", "body"}, null, null, "date");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getInt(2) + "|" + c.getString(3));
        }
        c.close();
        return rows;
    }

    /** Clicks a preference, confirms its dialog and waits for the task to end. */
    private void run(String key) throws Exception {
        activity.onPreferenceTreeClick(null, activity.findPreference(key));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // This helper presses BUTTON_NEGATIVE of the confirm dialog to start the task.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dialog progress;
        // Each pass sleeps 20 ms, then idles the main looper so that task callbacks and dialog
        // changes posted there run. The loop ends only when no AsyncTask pool thread is active,
        // the latest dialog is no longer the confirm dialog and that newer dialog is not showing.
        // There is no time limit.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            progress = ShadowDialog.getLatestDialog();
        } while (pool.getActiveCount() > 0 || progress == confirm || progress.isShowing());
    }

    @Test
    public void backupThenRestoreIntoEmptyStoresGivesTheSameMessagesOnce() throws Exception {
        put(0, 1, "5550100", 1000L, "hello");
        put(0, 2, "5550100", 2000L, "hi back");
        put(1, 1, "5550199", 3000L, "secret");
        List<String> phone = rows(activity, "content://sms");
        List<String> box = rows(activity, "content://kk-sms/private");

        run("pref_local_backup");
        File dir = new File(Environment.getExternalStorageDirectory(), "KKSMS/backup");
        assertTrue(new File(dir, "sms_backup_file.xml").exists());
        assertTrue(new File(dir, "sms_backup_file_private.xml").exists());

        PhoneProviders.install();
        run("pref_local_restore");
        assertEquals(phone, rows(activity, "content://sms"));
        assertEquals(box, rows(activity, "content://kk-sms/private"));

        // A second restore of the same files must leave both stores unchanged, so restoring adds
        // no row that is already present.
        run("pref_local_restore");
        assertEquals(phone, rows(activity, "content://sms"));
        assertEquals(box, rows(activity, "content://kk-sms/private"));
    }

    @Test
    public void aBodyWithLineBreaksMarkupAndEmojiComesBackFromTheBackupUnchanged() throws Exception {
        // The body holds XML special characters, a newline and a surrogate pair, and all of them
        // must survive writing and reading the backup file.
        put(0, 1, "5550100", 4000L, "a & b <c>\nline2 \uD83D\uDE00");
        List<String> phone = rows(activity, "content://sms");

        run("pref_local_backup");
        PhoneProviders.install();
        run("pref_local_restore");
        assertEquals(phone, rows(activity, "content://sms"));
    }

    @Test
    public void restoreFromABrokenFileAddsWhatCameBeforeTheBreakAndEnds() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "KKSMS/backup");
        dir.mkdirs();
        java.io.FileWriter out = new java.io.FileWriter(new File(dir, "sms_backup_file.xml"));
        // One complete item, then an item cut off inside its attribute name, with no closing tags.
        out.write("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><sms><item address=\"1\" "
                + "person=\"\" date=\"5\" protocol=\"0\" read=\"1\" status=\"-1\" type=\"1\" "
                + "reply_path_present=\"\" body=\"ok\" locked=\"0\" error_code=\"0\" seen=\"1\" /><item addr");
        out.close();
        run("pref_local_restore");
        // The latest dialog is expected to carry the backup_updating_threads title, so the restore
        // carries on past the parse failure instead of stopping there.
        assertEquals(activity.getString(R.string.backup_updating_threads),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        // Only the complete item is added. The private store stays empty, since this test writes
        // no file for it.
        assertEquals(1, rows(activity, "content://sms").size());
        assertEquals(0, rows(activity, "content://kk-sms/private").size());
    }

    @Test
    public void theBackupFilesAreMailedToTheFirstGoogleAccount() {
        // Registers one account of type com.google; the test expects its name as the only
        // EXTRA_EMAIL recipient.
        shadowOf(android.accounts.AccountManager.get(activity))
                .addAccount(new android.accounts.Account("ann@example.com", "com.google"));
        activity.onPreferenceTreeClick(null, activity.findPreference("pref_backup_send_to_email"));
        // The activity starts a chooser whose EXTRA_INTENT wraps the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertArrayEquals(new String[] {"ann@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Two attachments are expected, one for each backup file that the first test checks.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
