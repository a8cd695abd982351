// Stand-in for Google sign-in: signs in one local account per process (id from the app package and a per-process UUID).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import java.util.UUID;

public class GoogleSignInClient {
    private static final String PROCESS_ID = UUID.randomUUID().toString();

    private final String accountId;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.accountId = packageName + ":" + PROCESS_ID;
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.signedOut) {
            return Task.forException(new ApiException("Sign-in required"));
        }
        return Task.forResult(newAccount());
    }

    /** A plain Intent carrying the account the explicit sign-in returns. */
    public Intent getSignInIntent() {
        Intent intent = new Intent();
        newAccount().writeTo(intent);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedOut = true;
        return Task.forResult(null);
    }

    /** A fresh one-time server auth code is issued when the options asked for one. */
    private GoogleSignInAccount newAccount() {
        String serverAuthCode = options.getServerClientId() == null ? null : UUID.randomUUID().toString();
        return new GoogleSignInAccount(accountId, serverAuthCode);
    }
}
