// Stand-in for the Google Mobile Ads listener, which can't be had here: A() is called when an ad is
// closed.
package com.google.android.gms.ads;

public class AdListener {
    public void A() {
    }
}
