// Stand-in for the launcher that starts the app (the start command): run only when asked.
package com.dorverix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.dorverix.provider.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the phone that starts the app: the host's part and no more. Run only when asked:
 *
 *     mvn -B -o -q test -Dtest=AppLauncher -Dsample=stubs/test/sample-phone.txt [-Dshot=target/screen.png]
 *
 * It registers the phone's providers (PhoneProviders), seeds the message store from the sample
 * file, starts the launcher activity (the manifest's MAIN/LAUNCHER entry), lets the main looper
 * run, prints the texts on the screen and writes a PNG of the window. Sample lines, tab-separated
 * ('#' starts a comment):
 *
 *     contact  NAME  NUMBER          a contact of the phone's address book
 *     in       NUMBER  READ(0|1)  TEXT   a received SMS in the store
 *     out      NUMBER  TEXT          a sent SMS
 *     deliver  NUMBER  TEXT          after the start: an incoming SMS, delivered as the phone
 *                                    does (SMS_DELIVER broadcast with a real PDU)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
        String sample = System.getProperty("sample", "stubs/test/sample-phone.txt");
        java.util.List<String[]> deliveries = new java.util.ArrayList<>();
        long date = System.currentTimeMillis() - 3600000L;
        for (String line : Files.readAllLines(new File(sample).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            ContentValues sms = new ContentValues();
            date += 60000L;
            if (f[0].equals("contact")) {
                PhoneProviders.addContact(f[1], f[2]);
            } else if (f[0].equals("in")) {
                sms.put("address", f[1]);
                sms.put("read", Integer.parseInt(f[2]));
                sms.put("body", f[3]);
                sms.put("date", date);
                app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
            } else if (f[0].equals("out")) {
                sms.put("address", f[1]);
                sms.put("read", 1);
                sms.put("body", f[2]);
                sms.put("date", date);
                app.getContentResolver().insert(Uri.parse("content://sms/sent"), sms);
            } else if (f[0].equals("deliver")) {
                deliveries.add(f);
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = startActivities(app, launch);
        for (String[] f : deliveries) {
            app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                    .putExtra("pdus", new Object[] {pdu(f[1], f[2])}).putExtra("format", "3gpp"));
            idle();
            Activity next = startActivities(app, null);
            if (next != null) {
                top = next;
            }
        }
        View root = top.getWindow().getDecorView();
        System.out.println("== " + top.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("shot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window: " + png.getAbsolutePath());
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            // The phone's clock runs on with the wait, so delayed tasks (the list's load) run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Starts intent (if any), then each activity of the app that was asked for since, as the
     * system would; returns the last one started, or null.
     */
    private static Activity startActivities(Application app, Intent intent) throws Exception {
        Activity last = null;
        for (int hops = 0; hops < 8; hops++) {
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent == null || intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return last;
            }
            last = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            intent = null;
        }
        return last;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** An SMS-DELIVER TPDU as the radio hands it over (no SMSC address, 7-bit text). */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0, 4, (byte) from.length()});
        out.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
        out.write(new byte[] {0, 0, 0x62, 0x10, 0x10, 0x21, 0, 0, 0});
        out.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return out.toByteArray();
    }
}
