// Stand-in for an ads SDK internal type, which can't be had here: the item that y.d.W0 receives.
package com.google.android.gms.ads.y;

public interface b_2 {
}
