package com.google.android.gms.internal.ads;

import java.util.Map;

/** Implementation of {@link p00} that looks up by key in a Map */
public final class o00<AdT> implements p00<AdT>
{
    private final Map<String, ev0<AdT>> a;

    o00(Map<String, ev0<AdT>> adMap)
    {
        this.a = adMap;
    }

    /**
     * The int argument is ignored. A type with no entry in the map yields null.
     */
    @Override
    public final ev0<AdT> a(int ignored, String type)
    {
        return a.get(type);
    }
}
