/*
 * Single-method callback that asks a smiley component to refresh.
 */
package com.dorverix.ui;

public interface SmileyRefreshable {
    void refresh();
}
