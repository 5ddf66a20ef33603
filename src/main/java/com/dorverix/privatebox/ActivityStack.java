/*
 * Keeps a lazily created, process-wide stack of activities so they can be finished together: push
 * adds on top, remove drops one matching entry, and finishAll finishes activities from the top
 * down.
 */
package com.dorverix.privatebox;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {
    private static ActivityStack instance;
    /**
     * Created on the first push; while it is null, remove and finishAll do nothing.
     */
    private Stack activities;
    private ActivityStack() {}
    
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public final void push(Activity a) {
        if (activities == null) {
            activities = new Stack();
        }
        activities.add(a);
    }

    public final void remove(Activity a) {
        if (activities != null && activities.size() > 0 && a != null) {
            activities.remove(a);
        }
    }

    public final void finishAll() {
        if (activities != null) {
            while (activities.size() > 0) {
                Activity a = (Activity)activities.lastElement();
                // A null entry stops the loop and stays in the stack.
                if (a == null) {
                    break;
                } else {
                    if (activities != null && activities.size() > 0 && a != null) {
                        a.finish();
                        activities.remove(a);
                    }
                }
            }
        }
    }
}
