// Stand-in for Firebase Auth: a sign-in credential of one provider (provider id + the token it was made from).
package com.google.firebase.auth;

import java.util.Objects;

public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }

    boolean sameAs(AuthCredential other) {
        return other != null && providerId.equals(other.providerId) && Objects.equals(token, other.token);
    }
}
