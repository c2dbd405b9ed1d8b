// Stand-in for Google Sign-In's GoogleSignIn: no sign-in screen or Play services here.
//
// The sign-in Intent (GoogleSignInClient.getSignInIntent) has the action ACTION_SIGN_IN
// ("com.google.android.gms.auth.GOOGLE_SIGN_IN"); nothing on this host answers it, so the host or
// a test supplies the result.
//
// The result Intent names the signed-in account with the extras AccountManager.KEY_ACCOUNT_NAME
// ("authAccount", the account name, e.g. an email address) and AccountManager.KEY_ACCOUNT_TYPE
// ("accountType"; "com.google" when left out). Without an account name the result is a failed Task.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * Fails with an ApiException (SIGN_IN_REQUIRED) when data is null or names no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "The sign-in result names no account")));
        }

        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        if (type == null || type.isEmpty()) type = GOOGLE_ACCOUNT_TYPE;

        return Tasks.forResult(new GoogleSignInAccount(new Account(name, type)));
    }
}
