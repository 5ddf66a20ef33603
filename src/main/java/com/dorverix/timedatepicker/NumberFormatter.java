/*
 * Maps an int value to the text a picker displays for it.
 */
package com.dorverix.timedatepicker;

public interface NumberFormatter
{
	
	public abstract String format(int i);
}
