/*
 * Animation property over a ripple layout's color: get returns getRippleColor and set casts the
 * value to Integer for setRippleColor, acting on the target argument rather than the stored
 * layout.
 */
package com.dorverix.widget;

import android.util.Property;

final class ColorProperty extends Property {
    final MaterialRippleLayout rippleLayout;

    ColorProperty(MaterialRippleLayout layout, Class type, String name) {
        super(type, name);
        this.rippleLayout = layout;
    }

    @Override
    public final Object get(Object target) {
        return ((MaterialRippleLayout) target).getRippleColor();
    }

    @Override
    public final void set(Object target, Object value) {
        ((MaterialRippleLayout) target).setRippleColor((Integer) value);
    }
}
