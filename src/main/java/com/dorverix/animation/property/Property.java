/*
 * Base for named accessors that read a value from a target object; writing throws an error that
 * names the property as read-only, unless a subclass overrides set.
 */
package com.dorverix.animation.property;

public abstract class Property {
    private final String name;
    private final Class valueType;

    public Property(Class valueType, String name) {
        this.name = name;
        this.valueType = valueType;
    }

    public abstract Object get(Object object);

    public void set(Object object, Object value) {
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

    public final String getName() {
        return name;
    }
}
