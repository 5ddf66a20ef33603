/*
 * Callback that receives a slide's full text as a String each time it changes.
 */
package com.dorverix.ui;

public interface SlideTextChangeListener {
    void onTextChanged(String str);
}
