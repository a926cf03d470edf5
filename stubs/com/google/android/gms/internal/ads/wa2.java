// Stand-in for an ads SDK internal type, which can't be had here: a factory that builds an object.
package com.google.android.gms.internal.ads;

public interface wa2 {
    Object get();
}
