// Stand-in for Firebase Auth: a user of the local store, with its profile and linked providers.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A user held in memory and guarded by its FirebaseAuth lock, whose uid is a random UUID rather
 * than one issued by the Firebase backend.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString();
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private final List<UserInfo> providerData = new ArrayList<>();
    private String displayName;
    private Uri photoUrl;
    private String idToken;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    public String getUid() {
        return uid;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    public List<UserInfo> getProviderData() {
        synchronized (auth) {
            return Collections.unmodifiableList(new ArrayList<>(providerData));
        }
    }

    public String getDisplayName() {
        synchronized (auth) {
            return displayName;
        }
    }

    public Uri getPhotoUrl() {
        synchronized (auth) {
            return photoUrl;
        }
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        synchronized (auth) {
            if (forceRefresh || idToken == null) {
                // Unlike the library, whose ID token is a signed JWT from the server, this token
                // is only the Base64 of the uid and the current time, so it cannot be verified.
                String raw = uid + ":" + System.currentTimeMillis();
                idToken = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(raw.getBytes(StandardCharsets.UTF_8));
            }
            return Task.forResult(new GetTokenResult(idToken));
        }
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (auth) {
            if (credential == null) {
                return Task.forException(new IllegalArgumentException("Credential is null"));
            }
            FirebaseUser holder = auth.findHolder(credential);
            if (holder != null && holder != this) {
                return Task.forException(new FirebaseAuthUserCollisionException(
                        "This credential is already associated with a different user account."));
            }
            if (findProvider(credential.providerId) != null) {
                return Task.forException(new IllegalStateException(
                        "User has already been linked to the given provider."));
            }
            addProvider(credential);
            return Task.forResult(new AuthResult(this, false));
        }
    }

    public Task<AuthResult> unlink(String providerId) {
        synchronized (auth) {
            UserInfo info = findProvider(providerId);
            if (info == null) {
                return Task.forException(new IllegalStateException(
                        "User was not linked to an account with the given provider."));
            }
            providerData.remove(info);
            return Task.forResult(new AuthResult(this, false));
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (auth) {
            if (request.hasDisplayName) displayName = request.displayName;
            if (request.hasPhotoUri) photoUrl = request.photoUri;
            return Task.forResult(null);
        }
    }

    void addProvider(AuthCredential credential) {
        providerData.add(new UserInfo(credential));
    }

    boolean holds(AuthCredential credential) {
        for (UserInfo info : providerData) {
            if (info.credential.sameAs(credential)) return true;
        }
        return false;
    }

    private UserInfo findProvider(String providerId) {
        for (UserInfo info : providerData) {
            if (info.getProviderId().equals(providerId)) return info;
        }
        return null;
    }
}
