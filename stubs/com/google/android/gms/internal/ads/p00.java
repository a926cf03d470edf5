// Stand-in for an ads SDK internal type, which can't be had here: a look-up of an entry by type.
package com.google.android.gms.internal.ads;

public interface p00<AdT> {
    ev0<AdT> a(int ignored, String type);
}
