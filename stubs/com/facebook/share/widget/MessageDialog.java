// Stand-in for the Facebook SDK MessageDialog: "sends" link content and reports success on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageDialog {
    private static final AtomicInteger SHARE_COUNT = new AtomicInteger();

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(ShareLinkContent content) {
        return activity != null && content != null && content.getContentUrl() != null;
    }

    public void show(ShareLinkContent content) {
        String hashtag = content.getShareHashtag() == null ? "" : content.getShareHashtag().getHashtag();
        String seed = content.getContentUrl() + "|" + hashtag + "|" + SHARE_COUNT.incrementAndGet();
        String postId = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }
}
