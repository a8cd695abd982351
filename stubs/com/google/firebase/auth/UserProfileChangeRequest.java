// Stand-in for Firebase Auth: the profile fields to change on a user.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Unlike the library class, it has no public getters, so FirebaseUser reads its fields and set
 * flags directly.
 */
public class UserProfileChangeRequest {
    final boolean hasDisplayName;
    final String displayName;
    final boolean hasPhotoUri;
    final Uri photoUri;

    private UserProfileChangeRequest(Builder b) {
        hasDisplayName = b.hasDisplayName;
        displayName = b.displayName;
        hasPhotoUri = b.hasPhotoUri;
        photoUri = b.photoUri;
    }

    public static class Builder {
        private boolean hasDisplayName;
        private String displayName;
        private boolean hasPhotoUri;
        private Uri photoUri;

        public Builder setDisplayName(String displayName) {
            this.hasDisplayName = true;
            this.displayName = displayName;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.hasPhotoUri = true;
            this.photoUri = photoUri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
