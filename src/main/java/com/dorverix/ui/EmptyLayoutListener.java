/*
 * Global layout listener tied to a MessageListItem; its callback changes nothing when a layout
 * pass completes.
 */
package com.dorverix.ui;

import android.view.ViewTreeObserver;

final class EmptyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    	final MessageListItem item;
        EmptyLayoutListener(MessageListItem m)
        {
            item = m;
        }

		@Override
		public final void onGlobalLayout()
        {
        }
    }
