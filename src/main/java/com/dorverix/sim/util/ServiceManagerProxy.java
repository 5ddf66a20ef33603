/*
 * Reaches the hidden android.os.ServiceManager through reflection to fetch system service binders
 * by name. The Method handles are resolved once in the static initializer. getServiceBinder
 * returns null whenever the lookup or the call fails.
 */
package com.dorverix.sim.util;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class ServiceManagerProxy {
    private static Class serviceManagerClass;
    private static Method getServiceMethod = null;
    private static Method addServiceMethod = null;
    private static Method checkServiceMethod = null;
    private static Method listServicesMethod = null;

    static {
        // Lookups run in order and stop at the first failure, leaving that handle and every later
        // one null. getServiceMethod is resolved first, and it is the only handle getServiceBinder
        // needs.
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", new Class[]{String.class});
            addServiceMethod = serviceManagerClass.getDeclaredMethod("addService", new Class[]{IBinder.class});
            checkServiceMethod = serviceManagerClass.getDeclaredMethod("checkService", new Class[]{String.class});
            listServicesMethod = serviceManagerClass.getDeclaredMethod("listServices", new Class[0]);
        } catch (Throwable th) {
        }
    }

    public static IBinder getServiceBinder(String str) {
        return (IBinder) invokeQuietly(getServiceMethod, new Object[]{str});
    }

    /**
     * Calls a static method; a null handle or any throwable is printed and gives null.
     */
    private static Object invokeQuietly(Method method, Object[] objArr) {
        Object obj = null;
        try {
            obj = method.invoke(null, objArr);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return obj;
    }
}
