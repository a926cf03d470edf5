/*
 * Robolectric tests of the About screen, opened through the main activity's menu. The helpers
 * click a view and return the next activity the screen started, or null, and register fake apps so
 * implicit intents can resolve. The tests cover the version text, the link and share buttons,
 * rating with its web fallback, and the contact button's need for a mail app.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly opened About.
     */
    private final About about = openAbout();

    private static About openAbout() {
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.id_about);
        // The intent that the menu click started is used to build About as it would be launched.
        return Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Intent click(int id) {
        about.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(about).getNextStartedActivity();
    }

    private void addApp(String pkg, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(about.getPackageManager());
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts only match filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void showsVersionAndOpensLinks() {
        assertEquals("v. 1.75", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
        for (int id : new int[]{R.id.bt_privacy_policy, R.id.bt_privacy}) {
            Intent view = click(id);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http", view.getData().getScheme());
        }
        Intent chooser = click(R.id.bt_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(about.getString(R.string.url_market)));
    }

    @Test
    public void rateOpensMarketElseWebPage() {
        assertEquals("market://details?id=es.com.brarivex.videoamp3", click(R.id.bt_valorar).getDataString());

        // From here on, a start that no app resolves fails. Only an https browser is installed, so
        // the market link cannot open and the web page is expected instead, with no further start
        // recorded.
        shadowOf(about.getApplication()).checkActivities(true);
        addApp("com.browser", Intent.ACTION_VIEW, "https");
        Intent web = click(R.id.bt_valorar);
        assertEquals(about.getString(R.string.url_market), web.getDataString());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void contactNeedsMailApp() {
        // No mail app is installed and activity checks are off, so the missing start and the error
        // toast both come from the screen's own check.
        assertNull(click(R.id.bt_contacto));
        assertEquals(about.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());

        addApp("com.mail", Intent.ACTION_SENDTO, "mailto");
        Intent mail = click(R.id.bt_contacto);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }
}
