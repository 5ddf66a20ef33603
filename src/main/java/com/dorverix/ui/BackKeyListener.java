package com.dorverix.ui;

/** Told when Back is pressed in the recipients field. */
public interface BackKeyListener {
    void onBackKey();
}
