/*
 * Enum with two constants, FullScreen and KeyguardVisible, and no fields or methods.
 */
package com.dorverix.ui;

enum DisplayMode {
    FullScreen, KeyguardVisible,
}
