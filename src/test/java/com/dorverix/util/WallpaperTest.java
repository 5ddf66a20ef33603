/*
 * Checks two wallpaper paths with real bitmaps. A cropped inbox wallpaper must load at its saved
 * size after the screen turns. A picture saved under a contact's number must become the background
 * of that contact's message history. Each test writes the file a crop would leave, then loads it
 * through the app code.
 */
package com.dorverix.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.ComposeMessageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode encodes and decodes PNGs for real, so sizes and pixels read back are the
 * ones written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    @Test
    public void theInboxWallpaperKeepsTheSizeItWasCroppedToAfterTheScreenTurns() throws Exception {
        // At mdpi one dp is one pixel, so this portrait screen is 360 x 640 px, the size of the
        // file written below.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-mdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageUtils.cropWallpaper(activity, Uri.parse("content://media/external/images/media/1"), 100, null);
        // The crop activity writes the picture at the display size of the time.
        FileOutputStream out = new FileOutputStream(new File(StoragePaths.getWallpaperDirectory(), "inbox_ui.png"));
        Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The screen is now 640 x 360, yet loadWallpaper, given the same 100 as the crop, must
        // return the bitmap still at 360 x 640 rather than resized to the new screen.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-mdpi");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) MessageUtils.loadWallpaper(activity, 100, null)).getBitmap();
        assertEquals(360, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }

    @Test
    public void theContactsConversationWallpaperShowsBehindItsThread() throws Exception {
        PhoneProviders.install();
        Application app = RuntimeEnvironment.getApplication();
        long thread = Conversation.getOrCreateThreadId(app, "5550100", 0);
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
        // What the crop activity leaves after a pick from IndividualSettingActivity.
        new File(StoragePaths.getKksmsDirectory(), ".Wallpapers").mkdirs();
        Bitmap picked = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.MAGENTA);
        // The name is the thread's number followed by _conversation_ui.png.
        FileOutputStream out = new FileOutputStream(new File(StoragePaths.getWallpaperDirectory(), "5550100_conversation_ui.png"));
        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        Bitmap shown = ((BitmapDrawable) compose.findViewById(R.id.history).getBackground()).getBitmap();
        // The picture is one flat colour, so pixel (10, 10) is magenta however the background
        // scales it.
        assertEquals(Color.MAGENTA, shown.getPixel(10, 10));
    }
}
