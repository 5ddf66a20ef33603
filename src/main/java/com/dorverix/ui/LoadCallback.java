/*
 * Callback interface with one method, onComplete, which takes no arguments and returns nothing.
 */
package com.dorverix.ui;

public interface LoadCallback {

    public void onComplete();
}
