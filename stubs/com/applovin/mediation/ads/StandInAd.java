// Stand-in for the ad object AppLovin MAX serves: built from the ad unit id, earning nothing.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;

final class StandInAd implements MaxAd {
    private final String adUnitId;

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "stand-in";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return 0.0;
    }

    @Override
    public String getRevenuePrecision() {
        return "undefined";
    }

    @Override
    public String toString() {
        return "MaxAd(" + adUnitId + ")";
    }
}
