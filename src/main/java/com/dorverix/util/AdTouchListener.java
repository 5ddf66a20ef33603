/*
 * Touch handler for the inbox ad's settings button: it sets a pressed background on ACTION_DOWN
 * and clears it to transparent on cancel or up. On ACTION_UP over the adapter's settingsButton it
 * opens MessagingPreferenceActivity with the openPrimeDialogExtra flag set. It reads the adapter's
 * context and does nothing once ConversationAdapter.release has cleared it.
 */
package com.dorverix.util;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dorverix.ui.settings.MessagingPreferenceActivity;

final class AdTouchListener implements View.OnTouchListener
{
    private final ConversationAdapter	adapter;
    
    AdTouchListener(ConversationAdapter conversationAdapter)
    {
        adapter = conversationAdapter;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (adapter.context != null)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(0x5E000000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.TRANSPARENT);
                    // The ad's settings button opens the messaging preferences
                    if (view == adapter.settingsButton)
                    {
                        Intent i = new Intent(adapter.context,
                                    MessagingPreferenceActivity.class);
                        i.putExtra(MessagingPreferenceActivity.openPrimeDialogExtra,
                                    true);
                        adapter.context.startActivity(i);
                    }
                    break;
                default:
                    break;
            }
        }
        // Every event is reported as consumed, even ones ignored after release, so the view's own
        // touch and click handling never receives them.
        return true;
    }
}
