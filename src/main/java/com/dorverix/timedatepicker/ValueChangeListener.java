/*
 * Callback that receives a wheel's new value; the date listeners implement it.
 */
package com.dorverix.timedatepicker;

public interface ValueChangeListener
{
    public abstract void onValueChanged(int i);
}
