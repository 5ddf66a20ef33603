/*
 * Contract for objects that can hide some view or content when asked.
 */
package com.dorverix.ui;

public interface Hideable
{
    public abstract void hide();
}
