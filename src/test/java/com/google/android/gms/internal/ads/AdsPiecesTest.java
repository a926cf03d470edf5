/*
 * Robolectric tests for three classes in this package, each checked only through the results
 * asserted here. The first installs services and http handlers in the shadow package manager and
 * expects l1.f to go from false to true. The second checks keyed lookup in o00, and the third
 * counts provider calls across two get calls on oo0.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsPiecesTest {

    @Test
    public void customTabsOnlyWhenDefaultBrowserProvidesThem() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName tabs = new ComponentName("com.tabs", "com.tabs.TabsService");
        // A service answering the custom tabs action is installed in package com.tabs.
        pm.addServiceIfNotPresent(tabs);
        pm.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");

        // The only http browser here belongs to another package, so false is expected.
        ComponentName other = new ComponentName("com.other", "com.other.Browser");
        pm.addActivityIfNotPresent(other);
        pm.addIntentFilterForActivity(other, web);
        assertFalse(l1.f(context));

        // The outside browser loses its filter, and an http browser in com.tabs, the package that
        // has the service, takes its place; now true is expected.
        pm.clearIntentFilterForActivity(other);
        ComponentName browser = new ComponentName("com.tabs", "com.tabs.Browser");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, web);
        assertTrue(l1.f(context));
    }

    @Test
    public void o00LooksUpByType() {
        ev0<Object> banner = new ev0<Object>() {};
        o00<Object> lookup = new o00<>(Map.of("banner", banner));
        // Key "banner" returns the very object stored, and a key not in the map returns null.
        assertSame(banner, lookup.a(7, "banner"));
        assertNull(lookup.a(0, "video"));
    }

    @Test
    public void oo0BuildsNewObjectFromProvidersEachTime() {
        AtomicInteger asked = new AtomicInteger();
        oo0 factory = new oo0(() -> { asked.incrementAndGet(); return Runnable::run; },
                () -> { asked.incrementAndGet(); return new am(); },
                () -> { asked.incrementAndGet(); return new cn1(); },
                () -> { asked.incrementAndGet(); return new en1(); });
        no0 first = (no0) factory.get();
        no0 second = (no0) factory.get();
        // Four providers asked on each of two get calls make 8, so no provider result is reused
        // across calls.
        assertEquals(8, asked.get());
        assertNotSame(first, second);
        // Each built object holds its own en1, taken from a fresh provider call.
        assertNotSame(first.en1, second.en1);
    }
}
