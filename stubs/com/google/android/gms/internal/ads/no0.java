// Stand-in for an ads SDK internal type, which can't be had here: the object that oo0 builds from
// the four values its providers give.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public class no0 {
    final Executor executor;
    final am am;
    final cn1 cn1;
    final en1 en1;

    public no0(Executor executor, am am, cn1 cn1, en1 en1) {
        this.executor = executor;
        this.am = am;
        this.cn1 = cn1;
        this.en1 = en1;
    }
}
