/*
 * Ties a compose activity to the Marker interface; it defines no methods.
 */
package com.dorverix.ui;

final class ComposeActivityCallback implements Marker {
    final ComposeMessageActivity activity;

    ComposeActivityCallback(ComposeMessageActivity activity) {
        this.activity = activity;
    }
}
