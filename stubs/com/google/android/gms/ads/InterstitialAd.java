// Stand-in for the Google Mobile Ads interstitial, which can't be had here: loading marks it loaded,
// and showing a loaded one counts as shown and closed at once, so its listener's A() runs. Nothing is
// drawn; each show is written to the log under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad. */
    public void c(AdRequest request) {
        loaded = true;
    }

    /** Sets the listener. */
    public void d(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once. */
    public void i() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        if (listener != null) listener.A();
    }
}
