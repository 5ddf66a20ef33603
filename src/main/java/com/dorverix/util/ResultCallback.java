/*
 * Receives a finished load's result object and its error, if any.
 */
package com.dorverix.util;

public interface ResultCallback {
    void onComplete(Object result, Throwable error);
}
