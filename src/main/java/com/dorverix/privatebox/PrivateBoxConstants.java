/*
 * Declares no members; a final class with only the default constructor.
 */
package com.dorverix.privatebox;

public final class PrivateBoxConstants {
}
