// Stand-in for Play services' GoogleAuthException: a failure to get an auth token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
