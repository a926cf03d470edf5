/*
 * Builds a new no0 on every get() call, taking one value from each of the four providers in
 * constructor order, so the providers are asked only when get runs, not at construction.
 */
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public final class oo0 implements wa2 {
    private final ib2<Executor> a;
    private final ib2<am> b;
    private final ib2<cn1> c;
    private final ib2<en1> d;

    public oo0(
            ib2<Executor> executorProvider,
            ib2<am> amProvider,
            ib2<cn1> cn1Provider,
            ib2<en1> en1Provider) {
        this.a = executorProvider;
        this.b = amProvider;
        this.c = cn1Provider;
        this.d = en1Provider;
    }

    @Override
    public final Object get() {

        return new no0(
                a.get(),
                b.get(),
                c.get(),
                d.get());
    }
}
