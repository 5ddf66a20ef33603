package com.dorverix.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    @Test
    public void theInboxWallpaperKeepsTheSizeItWasCroppedToAfterTheScreenTurns() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-mdpi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageUtils.cropWallpaper(activity, Uri.parse("content://media/external/images/media/1"), 100, null);
        // The crop activity writes the picture at the display size of the time.
        FileOutputStream out = new FileOutputStream(new File(StoragePaths.getWallpaperDirectory(), "inbox_ui.png"));
        Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-mdpi");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap shown = ((BitmapDrawable) MessageUtils.loadWallpaper(activity, 100, null)).getBitmap();
        assertEquals(360, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }
}
