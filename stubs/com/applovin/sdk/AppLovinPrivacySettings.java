// Stand-in for AppLovin's AppLovinPrivacySettings: takes the consent flag; the stand-in serves no personalised ads.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
