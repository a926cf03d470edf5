// Stand-in for an ads SDK internal type, which can't be had here: the listener that l1 tells of
// connection (a) and disconnection (b).
package com.google.android.gms.internal.ads;

public interface k1 {
    void a();

    void b();
}
