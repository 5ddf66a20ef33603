package com.dorverix.animation;

/**
 * A view that can clip a child to a circle whose radius is animated (a circular reveal).
 */
public interface Revealable {
    void setRadius(float radius);

    float getRadius();
}
