// Stand-in for the ads SDK internal type cn1, which can't be had here: a value that oo0 hands to no0.
package com.google.android.gms.internal.ads;

public class cn1 {
}
