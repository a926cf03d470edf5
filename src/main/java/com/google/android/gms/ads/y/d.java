/*
 * Deprecated interface of eight void methods; two take one argument.
 */
package com.google.android.gms.ads.y;

@Deprecated
public interface d {
    void E0(int code);

    void J();

    void L();

    void M0();

    void O0();

    void Q0();

    void V0();

    void W0(b_2 item);
}
