// Stand-in for Google Sign-In's GoogleSignInOptions: the scopes asked for and whether the email
// is asked for; GoogleSignInClient passes both on in the sign-in Intent.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /** Asks for no scope and no email. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(Collections.emptySet(), false);

    final Set<String> scopeUris;
    final boolean requestEmail;

    private GoogleSignInOptions(Set<String> scopeUris, boolean requestEmail) {
        this.scopeUris = Collections.unmodifiableSet(new LinkedHashSet<>(scopeUris));
        this.requestEmail = requestEmail;
    }

    public static final class Builder {
        private final Set<String> scopeUris;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            scopeUris = new LinkedHashSet<>(options.scopeUris);
            requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            scopeUris.add(scope.getScopeUri());
            for (Scope s : scopes) {
                scopeUris.add(s.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopeUris, requestEmail);
        }
    }
}
