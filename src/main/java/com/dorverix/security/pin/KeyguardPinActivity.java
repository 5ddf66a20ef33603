/*
 * Shows one PIN field and one button, and acts on the mode read from the launch intent. In the
 * check modes (2 and 3), each entry is compared with AppLockManager.getPin, and a match goes to
 * AppLockManager.onUnlocked. In set mode (1), the first entry is kept in firstPin and the user is
 * asked to repeat it. Only a matching second entry is stored with AppLockManager.setPin. All the
 * static starters build the same intent and differ only in the mode value.
 */
package com.dorverix.security.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.privatebox.ActivityStack;
import com.dorverix.privatebox.PrivateBoxActivity;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockType;

/**
 * Setting or checking a PIN, the counterpart of LockPatternActivity. "open_pin_for_what": 1 set
 * (enter, then repeat), 2 check and open the private box, 3 check for the caller (Back gives up).
 */
public class KeyguardPinActivity extends Activity implements View.OnClickListener {
    private static final int MIN_LENGTH = 4;

    /**
     * A missing extra gives 0. onClick treats 0 as a check, passing false to onUnlocked as it does
     * for mode 3.
     */
    private int mode;
    private LockType securityType;
    private TextView headerText;
    private EditText pinEntry;
    private Button okButton;
    /** While setting: the first entry, waiting to be repeated. */
    private String firstPin;

    public static void startCreate(Context context, LockType type) {
        open(context, 1, type);
    }

    public static void start(Context context, LockType type) {
        open(context, 2, type);
    }

    public static void startForResult(Context context, LockType type) {
        open(context, 3, type);
    }

    /** The check screen that start opens, for a PendingIntent. */
    public static Intent compareIntent(Context context, LockType type) {
        return intent(context, 2, type);
    }

    private static Intent intent(Context context, int mode, LockType type) {
        Intent intent = new Intent(context, KeyguardPinActivity.class);
        intent.putExtra("open_pin_for_what", mode);
        intent.putExtra("extra_security_type", type);
        return intent;
    }

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; started from
     * an Activity, the screen joins the caller's task.
     */
    private static void open(Context context, int mode, LockType type) {
        Intent intent = intent(context, mode, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws when content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mode = getIntent().getIntExtra("open_pin_for_what", 0);
        // Without the extra this is null: neither icon branch runs, and getPin and setPin receive
        // null.
        securityType = (LockType) getIntent().getSerializableExtra("extra_security_type");
        setContentView(R.layout.layout_keyguard_pin);

        headerText = (TextView) findViewById(R.id.headerText);
        pinEntry = (EditText) findViewById(R.id.pinEntry);
        okButton = (Button) findViewById(R.id.rightButton);
        okButton.setOnClickListener(this);
        // Only set mode shows the "new PIN" header and a Continue button; both check modes show
        // the plain header and OK.
        headerText.setText(mode == 1 ? R.string.pin_title_enter_new : R.string.pin_title_enter);
        okButton.setText(mode == 1 ? R.string.pwd_bt_continue : R.string.pwd_bt_ok);

        ImageView iconView = (ImageView) findViewById(R.id.icon);
        if (securityType == LockType.APP_LOCK) {
            iconView.setImageResource(R.drawable.icon_title_applock_white);
        } else if (securityType == LockType.PRIVATE_BOX) {
            iconView.setImageResource(R.drawable.icon_title_private_box_white);
        }
    }

    @Override
    public void onClick(View view) {
        String pin = pinEntry.getText().toString();
        // Clearing the field before judging means every attempt, right or wrong, leaves it empty.
        pinEntry.setText("");
        if (mode != 1) {
            // String.equals returns false for null, so when no PIN is stored, no entry passes. The
            // last argument is true only in mode 2.
            if (pin.equals(AppLockManager.getPin(this, securityType))) {
                AppLockManager.onUnlocked(this, securityType, mode == 2);
            } else {
                headerText.setText(R.string.pin_msg_wrong);
            }
        } else if (firstPin == null) {
            // For example, "123" has length 3, below 4. The too-short message is shown with 4
            // filled in, and firstPin stays null, so the next entry counts as a first entry again.
            if (pin.length() < MIN_LENGTH) {
                headerText.setText(getString(R.string.pin_msg_too_short, MIN_LENGTH));
            } else {
                // The next click is now compared against this value instead of being
                // length-checked.
                firstPin = pin;
                headerText.setText(R.string.pin_title_confirm);
                okButton.setText(R.string.pwd_bt_confirm);
            }
        } else if (!pin.equals(firstPin)) {
            // A mismatch starts the setting over.
            firstPin = null;
            headerText.setText(R.string.pin_msg_mismatch);
            okButton.setText(R.string.pwd_bt_continue);
        } else {
            // Reached only when the second entry equals firstPin, which already passed the length
            // check.
            AppLockManager.setPin(getApplicationContext(), securityType, pin);
            // After a private-box PIN is set, the box opens at once, before this screen finishes.
            if (securityType == LockType.PRIVATE_BOX) {
                PrivateBoxActivity.launch(getApplicationContext());
            }
            // The result reaches only a caller that started this screen for a result; the static
            // starters here use startActivity.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only mode 3 does extra work on Back. super.onKeyDown still runs afterwards in every
        // mode, so the usual Back handling follows.
        if (keyCode == KeyEvent.KEYCODE_BACK && mode == 3) {
            // Giving up the check closes what the lock guards.
            if (securityType == LockType.APP_LOCK) {
                // Written with its full name because the imported AppLockManager is a different
                // class, com.dorverix.security.AppLockManager.
                com.dorverix.util.AppLockManager.getController().finishAll();
            } else if (securityType == LockType.PRIVATE_BOX) {
                ActivityStack.getInstance().finishAll();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
