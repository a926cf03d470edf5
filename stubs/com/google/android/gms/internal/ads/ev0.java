// Stand-in for an ads SDK internal type, which can't be had here: the entry that p00 looks up.
package com.google.android.gms.internal.ads;

public interface ev0<AdT> {
}
