// Stand-in for the Facebook SDK LoginManager: logs in at once with a local token for this process.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final UUID PROCESS_USER = UUID.randomUUID();
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = Long.toString(Math.abs(PROCESS_USER.getMostSignificantBits()));
            String token = UUID.nameUUIDFromBytes((PROCESS_USER + ":" + permissions).getBytes()).toString();
            AccessToken accessToken = new AccessToken(token, userId,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
