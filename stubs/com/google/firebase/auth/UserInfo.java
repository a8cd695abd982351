// Stand-in for Firebase Auth: one provider linked to a user.
package com.google.firebase.auth;

import android.net.Uri;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike the library, uid derives from provider and token, and name and photo are null.
 */
public class UserInfo {
    final AuthCredential credential;
    private final String uid;

    UserInfo(AuthCredential credential) {
        this.credential = credential;
        String key = credential.providerId + ":" + credential.token;
        this.uid = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getProviderId() {
        return credential.providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
