/*
 * Filters what is typed into the picker's text field. When displayedValues is set, it completes
 * the typed prefix against the first name that starts with it, ignoring case, and selects the
 * completed tail. Otherwise only digits pass, and an edit whose resulting text maps past maxValue
 * is dropped.
 */
package com.dorverix.timedatepicker;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

final class PickerKeyListener extends NumberKeyListener
{
    final NumberPicker picker;

    PickerKeyListener(NumberPicker numberpicker)
    {
        picker = numberpicker;
    }

    @Override
    public final int getInputType()
    {
        // 1 is InputType.TYPE_CLASS_TEXT.
        return 1;
    }

    @Override
    protected final char[] getAcceptedChars()
    {
        return NumberPicker.DIGIT_CHARACTERS;
    }

    @Override
    public final CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l)
    {
        if (picker.displayedValues != null)
        {
            String input = String.valueOf(charsequence.subSequence(i, j));
            if (!TextUtils.isEmpty(input))
            {
            	// The field text as it would read after the edit: the text before k, then the
            	// input, then the text after l.
            	String result = (new StringBuilder(String.valueOf(String.valueOf(spanned.subSequence(0, k)))))
            			.append(input).append(spanned.subSequence(l, spanned.length())).toString();
                String s = String.valueOf(result).toLowerCase();
                for (String value : picker.displayedValues)
                {
                	if (value.toLowerCase().startsWith(s))
                	{
                		// For example, typing m into an empty field of month names matches Mar
                		// first. The method returns "Mar", and the posted selection then covers 1
                		// to 3, the part the user did not type.
                		picker.postSetSelection(result.length(), value.length());
	                    return value.subSequence(k, value.length());
                	}
                }
                // No name matches, so the keystroke is dropped.
                return "";
            }
            return "";
        } 
        else
        {
            CharSequence filtered = super.filter(charsequence, i, j, spanned, k, l);
            // A null from the superclass means the input is accepted unchanged.
            if (filtered == null)
            {
                filtered = charsequence.subSequence(i, j);
            }
            String s1 = (new StringBuilder(String.valueOf(String.valueOf(spanned.subSequence(0, k)))))
            		.append(filtered).append(spanned.subSequence(l, spanned.length())).toString();
            // An empty result is let through so the field can be cleared.
            if ("".equals(s1))
                return s1;
            if (picker.getSelectedPos(s1) > picker.maxValue)
                return "";
            return filtered;
        }
    }
}
