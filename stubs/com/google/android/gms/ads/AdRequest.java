// Stand-in for the Google Mobile Ads request, which can't be had here: an empty request built by
// its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
