/*
 * Manages a connection to a Custom Tabs service and one session on it. e binds to the package
 * returned by hb2.a unless a client is already held. a stores the connected client, warms it up
 * and calls a() on the k1 object set through c; b clears client and session and calls that
 * object's b(). g hands out a session created once per client, and d unbinds and clears all three
 * connection fields. The static f checks whether the device's default web handler comes from that
 * package.
 */
package com.google.android.gms.internal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class l1 implements jb2 {

    private CustomTabsClient b;
    private CustomTabsServiceConnection c;
    private CustomTabsSession a;
    private k1 d;

    /**
     * Checks whether the activity that opens web links on this device is among
     * the handlers of web links and belongs to the package given by {@code hb2.a}.
     *
     * @param context a context reference
     * @return true if the default handler belongs to that package
     */
    public static boolean f(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) return false;

        // Any web URL serves here; only which activities resolve it matters.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        // The single activity the system would pick to open the link.
        ResolveInfo browserOnDevice = pm.resolveActivity(viewIntent, 0);

        List<ResolveInfo> customTabProviders =
                pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // If either lookup fails there is nothing to compare, so the answer is false.
        if (customTabProviders == null || browserOnDevice == null) return false;

        for (int i = 0; i < customTabProviders.size(); i++) {
            ResolveInfo customTabProvider = customTabProviders.get(i);
            // Matches by activity name only; the first handler with the default's name decides the
            // result through the package check, and later entries are not examined.
            if (browserOnDevice.activityInfo.name.equals(customTabProvider.activityInfo.name)) {
                return browserOnDevice.activityInfo.packageName.equals(hb2.a(context));
            }
        }

        return false;
    }

    @Override
    public final void a(CustomTabsClient client) {
        b = client;
        // warmup(0L) asks the browser process to start early so a later launch opens faster; the
        // listener is called only after the client is stored, so g already works inside that
        // callback.
        client.warmup(0L);
        if (d != null) {
            d.a();
        }
    }

    @Override
    public final void b() {
        b = null;
        a = null;
        if (d != null) {
            d.b();
        }
    }

    public final void c(k1 listener) {
        d = listener;
    }

    public final void d(Activity activity) {
        // With nothing bound there is nothing to unbind; a second call does nothing because c is
        // cleared below.
        if (c == null) {
            return;
        }
        activity.unbindService(c);
        b = null;
        a = null;
        c = null;
    }

    public final void e(Activity activity) {
        // A held client means a connection already exists, and binding again would make a second
        // binding.
        if (b != null) {
            return;
        }
        String packageName = hb2.a(activity);
        // With no package to bind to, no connection is attempted and c keeps its previous value.
        if (packageName == null) {
            return;
        }
        c = new kb2(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, c);
    }

    /**
     * Returns null while no client is held and drops any stale session; otherwise the first call
     * creates a session and later calls reuse it until b or d clears it. The null callback means
     * no navigation events are received.
     */
    public final CustomTabsSession g() {
        if (b == null) {
            a = null;
        } else if (a == null) {
            a = b.newSession(null);
        }
        return a;
    }
}
