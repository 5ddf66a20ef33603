package com.dorverix.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Picks a Google account and asks AccountManager for an auth token for it. The result is the
 * account name and token (RESULT_OK), or RESULT_CANCELED when there is no account, the user
 * cancels, or the request fails.
 */
public class AccountManagerAuthActivity extends Activity {

    public static final String EXTRA_AUTH_TOKEN = "authtoken";

    // The code names no token type; "mail" stands for the mail service the backup is sent with.
    private static final String AUTH_TOKEN_TYPE = "mail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            onAuthCanceled(this);
        } else if (accounts.length == 1) {
            authenticateAccount(this, accounts[0]);
        } else {
            String[] names = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                names[i] = accounts[i].name;
            }
            new AlertDialog.Builder(this)
                    .setItems(names, new AccountSelectListener(this, accounts))
                    .setOnCancelListener(new FinishOnCancelListener(this))
                    .show();
        }
    }

    static void authenticateAccount(AccountManagerAuthActivity activity, Account account) {
        AccountManager.get(activity).getAuthToken(account, AUTH_TOKEN_TYPE, null, activity,
                new AuthTokenCallback(activity, account), null);
    }

    static void onAuthTokenReceived(AccountManagerAuthActivity activity, Account account, String token) {
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putExtra(EXTRA_AUTH_TOKEN, token);
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    static void onAuthCanceled(AccountManagerAuthActivity activity) {
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }

    static void onAuthError(AccountManagerAuthActivity activity, Exception error) {
        error.printStackTrace();
        onAuthCanceled(activity);
    }
}
