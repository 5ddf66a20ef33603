/*
 * On a long press of either SIM button, shows the matching SIM label's text in a long toast. Any
 * other view gets no toast but still has its long press consumed.
 */
package com.dorverix.ui;

import android.view.View;
import android.widget.Toast;

final class ComposeMessageCopyLongClickListener implements View.OnLongClickListener {
    final ComposeMessageActivity activity;

    ComposeMessageCopyLongClickListener(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final boolean onLongClick(View v) 
    {
        String copyString = null;
        // The view is matched by identity against the activity's two button fields.
        if (v == activity.simOneButton)
        {
            // getText must return a String here, or the cast throws ClassCastException.
            copyString = (String) activity.simOneLabel.getText();          
            Toast toast = Toast.makeText(activity.getApplicationContext(), copyString, Toast.LENGTH_LONG);
            toast.show();  
        }
        else if (v == activity.simTwoButton)
        {
            copyString = (String) activity.simTwoLabel.getText();
            Toast toast = Toast.makeText(activity.getApplicationContext(), copyString, Toast.LENGTH_LONG);
            toast.show();  
        }
        // Returning true consumes the long click.
        return true;
    }
}
