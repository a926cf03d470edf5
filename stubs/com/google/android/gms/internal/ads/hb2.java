// Stand-in for an ads SDK internal type, which can't be had here: the package of the custom-tabs
// provider on this device, as androidx.browser finds it, or null.
package com.google.android.gms.internal.ads;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

public class hb2 {
    public static String a(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
