// Stand-in for AppLovin MAX's MaxAd: the facts about a served ad that the project reads.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();
}
