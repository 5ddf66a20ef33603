/*
 * Memberless interface; implementing it adds no methods or state.
 */
package com.dorverix.timedatepicker;

public interface PickerMarker
{
}
