// Stand-in for Google sign-in: a local account, which can travel in an Intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.ACCOUNT_ID";
    private static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.api.signin.SERVER_AUTH_CODE";

    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_SERVER_AUTH_CODE, serverAuthCode);
    }

    /** The account carried by [intent], or null when it carries none. */
    static GoogleSignInAccount fromIntent(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null) return null;
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_SERVER_AUTH_CODE));
    }
}
