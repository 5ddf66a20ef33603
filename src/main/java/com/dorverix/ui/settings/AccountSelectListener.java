/*
 * Dialog click handler for an account chooser: the tapped index picks an account from the array
 * given at construction, which is passed to the activity for authentication before the dialog
 * closes.
 */
package com.dorverix.ui.settings;

import android.accounts.Account;
import android.content.DialogInterface;

final class AccountSelectListener implements DialogInterface.OnClickListener {

    private final Account[] accounts;

    AccountSelectListener(AccountManagerAuthActivity activity, Account[] accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into accounts; an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        AccountManagerAuthActivity.authenticateAccount(activity, accounts[which]);
        dialog.dismiss();
    }

    final AccountManagerAuthActivity activity;
}
