/*
 * Provides static reflection helpers that load classes, read fields, and invoke instance or static
 * methods by name. Parameter types are derived from the first argument. Lookup and invocation
 * failures are either rethrown unchanged or turned into null with a printed stack trace, depending
 * on the method. loadClass and findDeclaredField share the static targetClass field, so they must
 * run as a pair in that order.
 */
package com.dorverix.sim.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.http.MethodNotSupportedException;

public final class ReflectionUtils {
    /**
     * Set by loadClass and read by findDeclaredField; the last class loaded wins.
     */
    public static Class targetClass = null;

    /**
     * Fills in a type only for the first argument, mapping boxed Integer, Boolean and Long to
     * their primitives; later entries stay null. For example, {Integer.valueOf(0)} gives {int},
     * and a null array gives null, which means no parameters.
     */
    private static Class[] toParamTypes(Object[] objArr) {
        Class[] clsArr = null;
        if (objArr != null) {
            clsArr = new Class[objArr.length];
            if (objArr.length > 0) {
                if (objArr[0] != null) {
                    clsArr[0] = objArr[0].getClass();
                }
                if (clsArr[0] == Integer.class) {
                    clsArr[0] = Integer.TYPE;
                }
                if (clsArr[0] == Boolean.class) {
                    clsArr[0] = Boolean.TYPE;
                }
                if (clsArr[0] == Long.class) {
                    clsArr[0] = Long.TYPE;
                }
            }
        }
        return clsArr;
    }

    public static Method[] getDeclaredMethods2(Object obj) {
        Method[] methodArr;
        try {
            methodArr = obj.getClass().getDeclaredMethods();
        } catch (Exception e) {
            e.printStackTrace();
            methodArr = null;
        }
        return methodArr;
    }

    /**
     * Looks up the field on the class most recently stored by loadClass; any failure is printed
     * and gives null.
     */
    private static final Field findDeclaredField(String str) {
        Field field;
        try {
            field = targetClass.getDeclaredField(str);
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            field = null;
        }
        return field;
    }

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones.
     * Private fields are readable, and failure gives null.
     */
    public static Object getFieldValue(Object obj, String str) {
        Object obj2 = null;
        try {
            Field declaredField = obj.getClass().getDeclaredField(str);
            declaredField.setAccessible(true);
            obj2 = declaredField.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj2;
    }

    public static Object getStaticFieldValue(String str, String str2) {
        Object obj = null;
        try {
            if (loadClass(str)) {
                // loadClass must succeed first, because findDeclaredField reads the class it
                // stores. A missing field makes get throw here, and the result stays null.
                obj = findDeclaredField(str2).get(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static Object invokeNoArgMethod(Object obj, String str) throws NoSuchMethodException {
        return invokeMethod(obj, str, null);
    }

    public static Object invokeMethodWithTypes(Object obj, String str, Class[] clsArr, Object[] objArr) throws NoSuchMethodException {
        try {
            Class cls = obj.getClass();
            // getDeclaredMethod matches only methods declared on the runtime class itself, of any
            // access, and throws NoSuchMethodException when absent.
            Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
            if (declaredMethod == null) {
                declaredMethod = cls.getSuperclass().getDeclaredMethod(str, clsArr);
            }
            if (declaredMethod == null) {
                throw new MethodNotSupportedException("方法没找到");
            }
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(obj, objArr);
        } catch (Throwable e) {
            // The original throwable escapes unchanged. Callers see NoSuchMethodException for a
            // missing method and InvocationTargetException wrapping whatever the target threw.
            throw rethrow(e);
        }
    }

    public static Object invokeMethod(Object obj, String str, Object[] objArr) throws NoSuchMethodException {
        return invokeMethodWithTypes(obj, str, toParamTypes(objArr), objArr);
    }

    public static Object invokeStaticNoArg(String str, String str2) {
        return invokeStatic(str, str2, null);
    }

    public static Object invokeStaticWithTypes(String str, String str2, Object[] objArr, Class[] clsArr) {
        try {
            Class forName = Class.forName(str);
            Method declaredMethod = forName.getDeclaredMethod(str2, clsArr);
            if (declaredMethod == null) {
                declaredMethod = forName.getSuperclass().getDeclaredMethod(str2, clsArr);
            }
            if (declaredMethod == null) {
                throw new MethodNotSupportedException("方法没找到");
            }
            declaredMethod.setAccessible(true);
            // The receiver is ignored for a static method, so passing the Class object has no
            // effect.
            return declaredMethod.invoke(forName, objArr);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static Object invokeStatic(String str, String str2, Object[] objArr) {
        return invokeStaticWithTypes(str, str2, objArr, toParamTypes(objArr));
    }

    private static boolean loadClass(String str) {
        boolean z = false;
        try {
            targetClass = Class.forName(str);
            if (targetClass != null) {
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
