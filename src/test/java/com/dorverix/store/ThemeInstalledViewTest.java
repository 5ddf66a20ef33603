/*
 * Drives the theme store's installed page under Robolectric. It opens ThemeTabActivity and checks
 * that the grid starts with three entries. It then installs ThemeApkStandIn's package and
 * broadcasts ACTION_PACKAGE_ADDED, and expects a fourth entry, Blue. Finally it picks that entry
 * and the first action in its dialog, and reads ThemePrefs to confirm that both the package and
 * the skin were stored.
 */
package com.dorverix.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.theme.ThemeApkStandIn;
import com.dorverix.theme.ThemePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeInstalledViewTest {
    @Test
    public void anInstalledThemePackageIsListedAndApplyingItStoresIt() throws Exception {
        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        ThemeInstalledView installed = (ThemeInstalledView) activity.installedView;
        GridView grid = (GridView) installed.findViewById(R.id.theme_grid);
        assertEquals(3, grid.getAdapter().getCount());

        // The package arrives while the store is open: the receiver refreshes the page.
        ThemeApkStandIn.install(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ThemeApkStandIn.PACKAGE)));
        // The broadcast is dispatched through the main looper, so idling it lets the receiver run
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());
        ThemeEntry blue = (ThemeEntry) grid.getAdapter().getItem(3);
        assertEquals("Blue", blue.title);

        // Calls the page's item listener directly with position and id 3, the entry just added;
        // the test passes null for the row view.
        installed.onItemClick(grid, null, 3, 3);
        FrameLayout content = (FrameLayout) installed.dialog.findViewById(R.id.centered_dialog_content);
        ListView actions = (ListView) content.getChildAt(0);
        // getView(0, ...) builds a row only so performItemClick has a view to hand over; position
        // 0 selects the dialog's first action.
        actions.performItemClick(actions.getAdapter().getView(0, null, actions), 0, 0);
        assertEquals(ThemeApkStandIn.PACKAGE, ThemePrefs.getCurrentPackage(activity, null));
        assertEquals("-10", ThemePrefs.getThemeSkin(activity, null));
    }
}
