/*
 * Animation property over a ripple layout's radius: get boxes the radius field as a Float and set
 * unboxes a Float into setRadius, so any other value type throws ClassCastException.
 */
package com.dorverix.widget;

import android.util.Property;

final class RadiusProperty extends Property {
    final MaterialRippleLayout rippleLayout;

    RadiusProperty(MaterialRippleLayout layout, Class type, String name) {
        super(type, name);
        this.rippleLayout = layout;
    }

    @Override
    public final Object get(Object target) {
        return ((MaterialRippleLayout) target).radius;
    }

    @Override
    public final void set(Object target, Object value) {
        ((MaterialRippleLayout) target).setRadius(((Float) value).floatValue());
    }
}
