package com.dorverix.animation.property;

/**
 * Integer-valued property. set casts its value to Integer, so any other type throws
 * ClassCastException.
 */
public abstract class IntProperty extends Property {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(Object target, int value);

    @Override
    public final void set(Object target, Object value) {
        setValue(target, (Integer) value);
    }

    // Unboxes the value for the int setter; null throws NullPointerException.
    private void setValue(Object target, Integer value) {
        setValue(target, value.intValue());
    }
}
