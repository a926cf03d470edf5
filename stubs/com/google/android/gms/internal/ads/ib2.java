// Stand-in for an ads SDK internal type, which can't be had here: a provider of values.
package com.google.android.gms.internal.ads;

public interface ib2<T> {
    T get();
}
