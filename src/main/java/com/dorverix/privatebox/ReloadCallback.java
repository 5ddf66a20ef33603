/*
 * Reload request passed through BlockThreadDialog to the multi-thread move task.
 */
package com.dorverix.privatebox;

public interface ReloadCallback {
    public void onReload();
}
