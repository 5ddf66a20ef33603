/*
 * Narrows a named property to float values: a boxed value passed to set is unboxed and handed to
 * the abstract float setter.
 */
package com.dorverix.animation.property;

public abstract class FloatProperty extends Property {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(Object target, float value);

    @Override
    public final void set(Object target, Object value) {
        setValue(target, ((Float) value).floatValue());
    }
}
