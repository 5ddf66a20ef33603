/*
 * Formats a value to at least two digits with Locale.US, reusing one StringBuilder-backed
 * Formatter. For example, 7 gives "07" and 123 stays "123".
 */
package com.dorverix.timedatepicker;

import java.util.Formatter;
import java.util.Locale;

final class TwoDigitFormatter implements NumberFormatter
{
	    final StringBuilder builder = new StringBuilder();
	    final Formatter formatter = new Formatter(builder, Locale.US);
	    final Object args[] = new Object[1];

	    @Override
	    public final String format(int value)
	    {
	        args[0] = Integer.valueOf(value);
	        // The buffer is cleared on each call so toString returns only this value.
	        builder.delete(0, builder.length());
	        formatter.format("%02d", args);
	        return formatter.toString();
	    }
}
