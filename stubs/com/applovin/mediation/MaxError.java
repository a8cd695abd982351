// Stand-in for AppLovin MAX's MaxError: a load or display error.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
