// Stand-in for AppLovin MAX's MaxAdView: an empty banner view whose loads succeed at once.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    /** Accepted; the stand-in sends nothing to a server. */
    public void setCustomData(String customData) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /** Accepted; the stand-in loads once per loadAd and never refreshes on a timer. */
    public void startAutoRefresh() {
    }

    /** Drops the listeners: a destroyed banner reports nothing more. */
    public void destroy() {
        listener = null;
        revenueListener = null;
    }

    public void loadAd() {
        StandInAd ad = new StandInAd(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
