// Stand-in for an ads SDK internal type, which can't be had here: the custom-tabs service
// connection that hands connect and disconnect on to its jb2.
package com.google.android.gms.internal.ads;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

public class kb2 extends CustomTabsServiceConnection {
    private final jb2 listener;

    public kb2(jb2 listener) {
        this.listener = listener;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        listener.a(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        listener.b();
    }
}
