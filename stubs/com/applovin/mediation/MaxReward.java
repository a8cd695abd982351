// Stand-in for AppLovin MAX's MaxReward: the reward given for a watched rewarded ad (the project reads none of it).
package com.applovin.mediation;

public interface MaxReward {
}
