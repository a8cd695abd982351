// Stand-in for Play Games: a games client; it shows no popups, so the popup view is accepted and the call completes.
package com.google.android.gms.games;

import android.view.View;
import com.google.android.gms.tasks.Task;

public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        return Task.forResult(null);
    }
}
