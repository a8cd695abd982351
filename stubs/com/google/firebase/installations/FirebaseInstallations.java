// Stand-in for Firebase Installations: an installation id kept in memory with tokens derived from it.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Unlike the library, the id lasts one process, and tokens encode id and time instead of being
 * signed.
 */
public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private final String installationId = UUID.randomUUID().toString();
    private String token;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) instance = new FirebaseInstallations();
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh || token == null) {
            String raw = installationId + ":" + System.currentTimeMillis();
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
        }
        return Task.forResult(new InstallationTokenResult(token));
    }
}
