/*
 * Completion callback that MoveToPrivateBoxTask calls at the end of onPostExecute.
 */
package com.dorverix.privatebox;

public interface PrivateBoxCallback {
    public void onDone();
}
