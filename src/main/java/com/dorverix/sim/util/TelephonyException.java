/*
 * Declares an empty checked exception type with no members of its own.
 */
package com.dorverix.sim.util;

public final class TelephonyException extends Exception {
}
