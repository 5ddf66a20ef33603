/*
 * Tests ThemeManager with and without an installed theme package. setUp clears the private static
 * instance field by reflection, so each getInstance call builds a fresh manager from the prefs
 * saved in that test. With ThemeApkStandIn's package saved, colours, the avatar and a toolbar's
 * style come from the package, and names it lacks fall back to the app's own resources. With
 * nothing saved, the manager is inactive and returns the app's own values.
 */
package com.dorverix.theme;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

import com.dorverix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field instance = ThemeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void themePackageSuppliesDrawablesColoursAndStylesAndTheAppFillsTheRest() throws Exception {
        ThemeApkStandIn.install(RuntimeEnvironment.getApplication());
        // Saved before the first getInstance call in this test, which is when the fresh manager is
        // built.
        ThemePrefs.saveTheme(activity, -10, ThemeApkStandIn.PACKAGE);
        ThemeManager theme = ThemeManager.getInstance(activity);

        assertTrue(theme.isActive());
        assertEquals(2, theme.getCurrentTheme().getVersion());
        assertEquals(0xFF2196F3, theme.getThemedColor("Color", "arrow", 0));
        Drawable avatar = theme.getAvatar(null, activity);
        assertEquals(7, ((BitmapDrawable) avatar).getBitmap().getWidth());
        Toolbar toolbar = new Toolbar(activity);
        theme.applyThemedView(toolbar, "ConversationList.Toolbar", 0, activity);
        assertEquals(0xFF0D47A1, ((ColorDrawable) toolbar.getBackground()).getColor());
        // The toolbar style also sets the content description, here to the same colour as a
        // decimal string.
        assertEquals(0xFF0D47A1, Integer.parseInt((String) toolbar.getContentDescription()));
        // Not in the theme: the app's own resources.
        assertEquals(activity.getResources().getColor(R.color.orange), theme.getThemeColor("Color", "orange", 0));
        assertNotNull(theme.getThemeDrawable("Drawable", "theme_default", 0, activity));
        // A drawable name found in neither the theme nor the app yields null.
        assertNull(theme.getThemeDrawable("Drawable", "searchicon", 0, activity));
    }

    @Test
    public void classicThemeIsTheAppsOwnResources() {
        ThemeManager theme = ThemeManager.getInstance(activity);

        assertFalse(theme.isActive());
        Drawable own = activity.getResources().getDrawable(R.drawable.theme_default);
        // assertSame: with no theme active, the drawable passed in comes back as the very same
        // object.
        assertSame(own, theme.getAvatar(own, activity));
        assertEquals(activity.getResources().getColor(R.color.orange), theme.getThemedColor("Color", "orange", 0));
    }
}
