package com.dorverix.security;

import com.dorverix.R;

/**
 * What the right button of the pattern setup screen does.
 */
enum ButtonAction {
    Continue(R.string.pwd_bt_continue, true),
    ContinueDisabled(R.string.pwd_bt_continue, false),
    Confirm(R.string.pwd_bt_confirm, true),
    ConfirmDisabled(R.string.pwd_bt_confirm, false),
    Ok(R.string.pwd_bt_ok, true);

    final int text;
    final boolean enabled;

    ButtonAction(int text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
