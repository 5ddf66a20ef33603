/*
 * Line height span that makes each line it covers 10 pixels taller above the text, since the
 * ascent is negative and grows in magnitude.
 */
package com.dorverix.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

final class ShiftedAscentSpan implements LineHeightSpan{
    	final MessageListItem item;
        ShiftedAscentSpan(MessageListItem m)
        {
            item = m;
        }

        public final void chooseHeight(CharSequence sequence, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fm){
            fm.ascent = fm.ascent - 10;
        }
    }
