/*
 * A MainActivity variant that handles the back key itself. With the left drawer visible, back goes
 * to MainActivity. Otherwise it navigates up to the parent activity declared for this one and
 * consumes the key. Pausing sets the app's active flag to true, and launch starts the activity
 * from a given context.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Gravity;
import android.view.KeyEvent;

import com.dorverix.MmsApp;

public class StrangerConversationList extends MainActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StrangerConversationList.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setActive is called with true even though the activity is pausing.
        MmsApp.setActive(true);
    }    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        switch (keyCode) {
            // 4 is KeyEvent.KEYCODE_BACK.
            case 4:
                // An open drawer is closed by MainActivity's own back handling.
                if (drawerLayout != null && drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                    r = super.onKeyDown(keyCode, event);
                    break;
                }
                // getParentActivityIntent reads the parent declared for this activity and returns
                // null when none is declared.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                boolean sor = NavUtils.shouldUpRecreateTask(this, upIntent);
                // When the parent belongs to another task or this is the task root, the parent
                // stack is built and started. Otherwise navigateUpTo returns to the existing
                // parent.
                if (sor || this.isTaskRoot()) {
                    TaskStackBuilder.create(this)
                                    .addNextIntentWithParentStack(upIntent)
                                    .startActivities();
                }
                else {
                    NavUtils.navigateUpTo(this, upIntent);
                }                                                    
                // Back is consumed whenever the drawer is not visible.
                r = true;
            break;
            default:
                // Every other key goes to MainActivity unchanged.
                r = super.onKeyDown(keyCode, event);
            break;
        } 
        return r;
    }   
}
