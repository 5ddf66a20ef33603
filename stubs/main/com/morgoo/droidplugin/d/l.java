// Stand-in for the DroidPlugin plugin host's PluginManager (kept under its obfuscated name), which no registry serves: no host runs, so nothing is ever connected or installed.
package com.morgoo.droidplugin.d;

import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** The plugin manager; never connected, knows no plugin, and every install fails. */
public final class l {
    /** Install result for an internal failure (PackageManager.INSTALL_FAILED_INTERNAL_ERROR). */
    public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;

    private static final l INSTANCE = new l();

    private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();

    private l() {
    }

    /** The single instance (getInstance). */
    public static l e() {
        return INSTANCE;
    }

    /** Whether the plugin host service is connected (isConnected): never. */
    public boolean d() {
        return false;
    }

    /** Adds a listener for the host connection; it is never called. */
    public synchronized void a(ServiceConnection connection) {
        if (connection != null && !connections.contains(connection)) {
            connections.add(connection);
        }
    }

    /** Removes a listener added with a(ServiceConnection). */
    public synchronized void b(ServiceConnection connection) {
        connections.remove(connection);
    }

    /** The installed plugin's package info (getPackageInfo): always null. */
    public PackageInfo a(String packageName, int flags) throws RemoteException {
        return null;
    }

    /** Installs a plugin apk (installPackage): always fails. */
    public int g(String apkPath, int flags) throws RemoteException {
        return INSTALL_FAILED_INTERNAL_ERROR;
    }
}
