// Stand-in for an ads SDK internal type, which can't be had here: told when the custom-tabs
// service connects with its client, and when it disconnects.
package com.google.android.gms.internal.ads;

import androidx.browser.customtabs.CustomTabsClient;

public interface jb2 {
    void a(CustomTabsClient client);

    void b();
}
