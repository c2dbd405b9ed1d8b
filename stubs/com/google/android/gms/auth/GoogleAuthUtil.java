// Stand-in for Play services' GoogleAuthUtil, as used by google-api-client-android's
// GoogleAccountCredential: there is no token server here, so tokens are made locally.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * Returns "standin." followed by the URL-safe Base64 of accountName, a newline and scope. No
     * server issues or checks it; the same account and scope always give the same token.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        String source = accountName + "\n" + scope;
        return "standin." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(source.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Does nothing: tokens are not stored anywhere, so there is nothing to clear.
     */
    public static void clearToken(Context context, String token) {
    }
}
