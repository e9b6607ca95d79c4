package com.google.android.gms.auth.api.signin;

/**
 * STAND-IN for Google sign-in (a sign-in service is not rebuilt): the signed-in account.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
