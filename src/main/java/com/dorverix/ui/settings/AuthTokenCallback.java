/*
 * Receives the outcome of an AccountManager token request for one account and reports it to
 * AccountManagerAuthActivity as a token, a cancellation or an error.
 */
package com.dorverix.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

final class AuthTokenCallback implements AccountManagerCallback {

    private final Account account;

    AuthTokenCallback(AccountManagerAuthActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        try {
            // The callback runs once the request is done, so getResult() returns without waiting
            // and failures surface as the exceptions caught below.
            Bundle result = (Bundle) future.getResult();
            String token = result.getString("authtoken");
            AccountManagerAuthActivity.onAuthTokenReceived(activity, account, token);
        } catch (OperationCanceledException ex) {
            // Caught before the general Exception clause so a cancellation is not reported as an
            // error.
            AccountManagerAuthActivity.onAuthCanceled(activity);
        } catch (Exception ex) {
            AccountManagerAuthActivity.onAuthError(activity, ex);
        }
    }

    final AccountManagerAuthActivity activity;
}
