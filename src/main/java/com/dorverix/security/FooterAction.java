package com.dorverix.security;

import com.dorverix.R;

/**
 * What the left footer button of the pattern setup screen does.
 */
enum FooterAction {
    Cancel(R.string.pwd_bt_cancel, true),
    Retry(R.string.pwd_bt_retry, true),
    Back(R.string.pwd_bt_back, true),
    Gone(-1, false);

    final int text;
    final boolean enabled;

    FooterAction(int text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
