// Stand-in for Google Sign-In's GoogleSignInAccount: the account named by the sign-in result
// Intent (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
