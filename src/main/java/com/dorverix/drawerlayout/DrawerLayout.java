/*
 * Wraps each DrawerSlideListener in a support-library listener that drops the drawer view from
 * slide events and passes open and close events through. The wrapper is registered with the base
 * layout and also kept in a list. clearListeners removes exactly those wrappers, so listeners
 * added through the base class's own method stay registered.
 */
package com.dorverix.drawerlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The support DrawerLayout, passing its events to DrawerSlideListeners. The listeners added here
 * are kept so that clearListeners can remove them all.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    private final ArrayList<DrawerListener> slideListeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void addDrawerListener(final DrawerSlideListener listener) {
        DrawerListener forwarder = new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                listener.onDrawerSlide(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                listener.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                listener.onDrawerClosed(drawerView);
            }
        };
        // The stored wrapper is the only handle for removing it later. Adding the same
        // DrawerSlideListener twice makes two wrappers, so each event reaches it twice.
        slideListeners.add(forwarder);
        addDrawerListener(forwarder);
    }

    public final void clearListeners() {
        for (DrawerListener forwarder : slideListeners) {
            removeDrawerListener(forwarder);
        }
        // Emptying the list after removal means a second clearListeners call removes nothing
        // twice.
        slideListeners.clear();
    }
}
