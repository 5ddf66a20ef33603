/*
 * Builds a log directory path under external storage and a timestamp format once at class load.
 * flush and release have empty bodies, so calls to them write nothing.
 */
package com.dorverix.dualsim.log;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;

public final class LogFile {
    private static final String logDir;
    private static final SimpleDateFormat dateFormat;

    static {
        logDir = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "log";
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public static void flush() {
    }

    public static void release() {
    }
}
