package dssl.client.common.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;

/**
 * Opens Google sign-in for a client and hands back its outcome as a task of the account.
 */
public class SignInWithGoogle extends ActivityResultContract<GoogleSignInClient, Task<GoogleSignInAccount>> {
    @Override
    public Intent createIntent(Context context, GoogleSignInClient client) {
        return client.getSignInIntent();
    }

    @Override
    public Task<GoogleSignInAccount> parseResult(int resultCode, Intent intent) {
        return GoogleSignIn.getSignedInAccountFromIntent(intent);
    }
}
