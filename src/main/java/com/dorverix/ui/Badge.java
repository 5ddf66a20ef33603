package com.dorverix.ui;

/**
 * Marks a contact badge view.
 */
public interface Badge {
}
