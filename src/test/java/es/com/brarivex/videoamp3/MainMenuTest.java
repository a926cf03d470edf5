/*
 * Tests the main screen's options menu, back handling and debug log trimming. JUnit builds a new
 * `main` activity for each test. `click` presses a menu item and returns the activity it started,
 * or null when none started. Without storage permission, the audios item asks for it with request
 * code 6 and opens the audios screen only once permission is granted. The debug item passes the
 * stored log in "txt_debug". A log longer than 50000 chars is trimmed both in the extra and in the
 * field itself.
 */
package es.com.brarivex.videoamp3;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();

    private Intent click(int id) {
        shadowOf(main).clickMenuItem(id);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets `cls`, then builds that activity from it to show it starts
     * with that intent.
     */
    private static void open(Class<? extends Activity> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(cls, intent).setup();
    }

    private static CharSequence latestDialogTitle() {
        return shadowOf(ShadowDialog.getLatestDialog()).getTitle();
    }

    @Test
    public void shareSendsMarketLink() {
        Intent share = click(R.id.id_compartir);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.url_market)));
    }

    @Test
    public void menuOpensAboutDebugAndAudios() {
        // With the permission granted, the audios item opens its screen directly, unlike
        // `audiosWithoutPermissionAsksForIt`.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        open(About.class, click(R.id.id_about));
        Intent debug = click(R.id.id_debug);
        assertTrue(debug.hasExtra("txt_debug"));
        open(DebugActivity.class, debug);
        open(AudiosComprimidos.class, click(R.id.id_audios));
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back only shows an exit dialog. The activity finishes after its positive button, once
        // the looper has run the click.
        main.onBackPressed();
        assertEquals(main.getString(R.string.salir), latestDialogTitle());
        assertFalse(main.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void audiosWithoutPermissionAsksForIt() {
        click(R.id.id_audios); // only the system's permission request starts
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(6, request.requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A denial shows the `permisos_necesarios` dialog and starts nothing. A later grant for
        // the same code opens the audios screen.
        main.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permisos_necesarios), latestDialogTitle());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onRequestPermissionsResult(6, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AudiosComprimidos.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugLogOver50000CharsIsTrimmed() throws Exception {
        // Only a finished conversion sets debugLog, far too slowly to reach this size.
        Field field = VideoAmp3.class.getDeclaredField("debugLog");
        field.setAccessible(true);
        // Exactly 50000 chars passes through unchanged.
        String limit = "x".repeat(50000);
        field.set(main, limit);
        assertEquals(limit, click(R.id.id_debug).getStringExtra("txt_debug"));

        // 10000 + 35001 + 5000 = 50001 chars, one over the limit. The first 10000 and last 5000
        // chars are kept, joined by "\n...\n...\n", and the field is replaced by the trimmed text.
        field.set(main, "a".repeat(10000) + "b".repeat(35001) + "c".repeat(5000));
        String expected = "a".repeat(10000) + "\n...\n...\n" + "c".repeat(5000);
        assertEquals(expected, click(R.id.id_debug).getStringExtra("txt_debug"));
        assertEquals(expected, field.get(main));
    }
}
