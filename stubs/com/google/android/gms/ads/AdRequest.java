package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads AdRequest, which Maven Central does not serve: an ad service
 * is not rebuilt here, so a request carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
