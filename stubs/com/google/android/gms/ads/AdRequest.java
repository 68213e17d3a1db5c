/*
 * Stand-in for the Google Mobile Ads request (the ad service is not rebuilt here): it carries
 * nothing. See the README.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
