/*
 * Builds a DrawerLayout by hand, with a Toolbar in its content and a 200-pixel start drawer. It
 * then attaches a DrawerToggle and follows the DrawerArrowDrawable that the toggle places on the
 * toolbar. The toggle sees drawer movement only while it is registered as a listener, so the order
 * of syncState, addDrawerListener and clearListeners decides what the arrow shows.
 */
package com.dorverix.drawerlayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerToggleTest {

    @Test
    public void arrowFollowsTheDrawerUntilTheListenersAreCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AppCompat theme lets the Toolbar and the drawer arrow resolve their attributes.
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_NoActionBar);
        Toolbar toolbar = new Toolbar(themed);
        DrawerLayout drawerLayout = new DrawerLayout(themed);
        FrameLayout content = new FrameLayout(themed);
        content.addView(toolbar);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(-1, -1));
        drawerLayout.addView(new FrameLayout(themed), new DrawerLayout.LayoutParams(200, -1, Gravity.START));
        activity.setContentView(drawerLayout);
        // Idling runs the layout passes posted after setContentView.
        shadowOf(Looper.getMainLooper()).idle();

        DrawerToggle toggle = new DrawerToggle(activity, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close, 0xFFFFFFFF);
        // syncState installs the arrow as the toolbar's navigation icon, at progress 0 while the
        // drawer is closed.
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);
        DrawerArrowDrawable arrow = (DrawerArrowDrawable) toolbar.getNavigationIcon();
        assertEquals(0f, arrow.getProgress(), 0f);

        // Opening without animation moves the arrow straight to 1 and switches the description to
        // the close text.
        drawerLayout.openDrawer(Gravity.START, false);
        assertEquals(1f, arrow.getProgress(), 0f);
        assertEquals(activity.getString(R.string.navigation_drawer_close), toolbar.getNavigationContentDescription());

        // Offsets outside 0..1 are clamped: -0.2 gives 0 and 1.3 gives 1.
        toggle.onDrawerSlide(-0.2f);
        assertEquals(0f, arrow.getProgress(), 0f);
        toggle.onDrawerSlide(1.3f);
        assertEquals(1f, arrow.getProgress(), 0f);

        // With the listeners cleared, closing the drawer no longer reaches the toggle, so the
        // arrow stays at 1.
        drawerLayout.clearListeners();
        drawerLayout.closeDrawer(Gravity.START, false);
        assertEquals(1f, arrow.getProgress(), 0f);
    }
}
