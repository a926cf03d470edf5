// Stand-in for the Google Mobile Ads banner view, which can't be had here: it takes the unit id,
// size and request that the app gives it and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing is drawn, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    /** Loads the banner: here the request is only kept. */
    public void b(AdRequest request) {
        this.request = request;
    }
}
