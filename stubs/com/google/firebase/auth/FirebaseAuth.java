// Stand-in for Firebase Auth: a local user store kept in memory in the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps users in process memory with no server: custom tokens are never verified, and a credential
 * finds its user by matching provider and token.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<FirebaseUser> users = new ArrayList<>();
    private final Map<String, FirebaseUser> usersByCustomToken = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        FirebaseUser user = createUser();
        currentUser = user;
        return Task.forResult(new AuthResult(user, true));
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Task.forException(new IllegalArgumentException("Custom token is empty"));
        }
        FirebaseUser user = usersByCustomToken.get(token);
        boolean isNew = user == null;
        if (isNew) {
            user = createUser();
            usersByCustomToken.put(token, user);
        }
        currentUser = user;
        return Task.forResult(new AuthResult(user, isNew));
    }

    /**
     * The token only has to equal one already linked; Firebase would verify it with the provider.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            return Task.forException(new IllegalArgumentException("Credential is null"));
        }
        FirebaseUser user = findHolder(credential);
        boolean isNew = user == null;
        if (isNew) {
            user = createUser();
            user.addProvider(credential);
        }
        currentUser = user;
        return Task.forResult(new AuthResult(user, isNew));
    }

    public synchronized Task<Void> updateCurrentUser(FirebaseUser user) {
        if (user == null || !users.contains(user)) {
            return Task.forException(new IllegalArgumentException("Unknown user"));
        }
        currentUser = user;
        return Task.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The user that holds [credential] among its linked providers, or null. Call while holding this lock. */
    FirebaseUser findHolder(AuthCredential credential) {
        for (FirebaseUser user : users) {
            if (user.holds(credential)) return user;
        }
        return null;
    }

    private FirebaseUser createUser() {
        FirebaseUser user = new FirebaseUser(this);
        users.add(user);
        return user;
    }
}
