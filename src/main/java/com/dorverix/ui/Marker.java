/*
 * Interface with no methods; implementing it only gives a class this type.
 */
package com.dorverix.ui;

public interface Marker {
}
