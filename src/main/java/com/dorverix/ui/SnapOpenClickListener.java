/*
 * Click listener that opens SnapMessageDisplayActivity through its start helper, using the item's
 * context and the text given at construction.
 */
package com.dorverix.ui;

import android.view.View;

final class SnapOpenClickListener implements View.OnClickListener{
		final MessageListItem item;
        private final String text;
        SnapOpenClickListener(MessageListItem m, String t)
        {
            super();
            item = m;

            text = t;
        }

		@Override
		public final void onClick(View v){
            SnapMessageDisplayActivity.start(item.getContext(), text);
        }
    }
