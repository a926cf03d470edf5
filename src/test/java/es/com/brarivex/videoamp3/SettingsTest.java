/*
 * Opens the settings screen from the main menu and checks three things. Each of its three switches
 * must write to the "config" preferences at the moment it is clicked. A fresh Settings built from
 * the same intent must show the stored values. Once the result is back, the main screen's
 * file-selector button must start FileSelectionActivity with NewExplorer off.
 */
package es.com.brarivex.videoamp3;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import androidx.appcompat.widget.SwitchCompat;

import es.com.brarivex.videoamp3.fileselector.FileSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesStoreAtOnceAndMainScreenUsesThemOnReturn() throws Exception {
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.id_settings);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 is the code the main screen uses to start Settings.
        assertEquals(2, started.requestCode);

        Settings settings = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
        SwitchCompat notify = settings.findViewById(R.id.sw_notificar);
        SwitchCompat sound = settings.findViewById(R.id.sw_notificar_sonido);
        SwitchCompat explorer = settings.findViewById(R.id.sw_new_explorer);
        // Defaults on a clean install: notify on, sound off, new explorer on.
        assertTrue(notify.isChecked());
        assertFalse(sound.isChecked());
        assertTrue(explorer.isChecked());

        // Mode 0 is MODE_PRIVATE; "config" is the file these keys are read from.
        SharedPreferences config = main.getSharedPreferences("config", 0);
        notify.performClick();
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the check. For example, "notificar" must be stored as false, or
        // the default true makes this assert fail.
        assertFalse(config.getBoolean("notificar", true));
        sound.performClick();
        assertTrue(config.getBoolean("notificar_sonido", false));
        explorer.performClick();
        assertFalse(config.getBoolean("NewExplorer", true));
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Pressing home only finishes Settings; the values were already saved at each click.
        assertTrue(settings.isFinishing());

        Settings again = Robolectric.buildActivity(Settings.class, started.intent).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.sw_notificar)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.sw_notificar_sonido)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.sw_new_explorer)).isChecked());

        // A cancelled result with no data is delivered back to the main screen; the click that
        // follows must then see NewExplorer as false.
        shadowOf(main).receiveResult(started.intent, RESULT_CANCELED, null);
        main.findViewById(R.id.file_selector).performClick();
        assertEquals(FileSelectionActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
