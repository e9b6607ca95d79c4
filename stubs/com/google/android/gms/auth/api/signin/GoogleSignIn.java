package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * STAND-IN for Google sign-in (a sign-in service is not rebuilt). The device's Google account is
 * given by the system properties google.signin.email and google.signin.token (its id token); with
 * none, sign-in ends as cancelled.
 */
public final class GoogleSignIn {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_TOKEN = "idToken";
    static volatile GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (email == null || token == null)
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        signedIn = new GoogleSignInAccount(email, token);
        return Tasks.forResult(signedIn);
    }

    static GoogleSignInAccount deviceAccount() {
        String email = System.getProperty("google.signin.email");
        String token = System.getProperty("google.signin.token");
        return email == null || token == null ? null : new GoogleSignInAccount(email, token);
    }
}
