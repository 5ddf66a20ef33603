package com.dorverix.privatebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The private box: the conversations of store 1, opened after its lock is passed.
 */
public class PrivateBoxActivity extends Activity {

    /** Callers pass the application context, so the box starts in a new task. */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrivateBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Giving up the private-box lock (LockPatternActivity, KeyguardPinActivity) closes the box.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }
}
