// Stand-in for Google Sign-In's GoogleSignInClient: makes the sign-in Intent described in
// GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
