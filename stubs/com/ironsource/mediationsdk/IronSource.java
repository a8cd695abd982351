// Stand-in for ironSource's IronSource: activity life-cycle hooks, which the stand-in has no use for.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private IronSource() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
