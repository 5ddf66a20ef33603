package com.dorverix.security;

/**
 * How LockPatternView paints the drawn pattern.
 */
public enum DisplayMode {
    Correct, Animate, Wrong
}
