package com.dorverix.smspopup.util;

/** A piece of work handed to MainThreadRunner. */
public interface ActionCallback {
    void execute();
}
