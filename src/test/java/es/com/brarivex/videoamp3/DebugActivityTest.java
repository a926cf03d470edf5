/*
 * Checks the debug screen's log sending against a local `LogServer` that stores each received log
 * as a file in a temporary folder. Sending with no connection only shows a toast. With a
 * connection, the text arrives with its line breaks as `<br>`, and the button is disabled
 * afterwards. The last test checks that the send button is invisible when the debug screen is
 * opened from a main screen that has never converted anything.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void setNetwork(Context context, NetworkInfo.State state) {
        // Sets the state of every network the shadow `ConnectivityManager` reports, so the
        // activity's connectivity check sees that state whichever network it reads.
        for (NetworkInfo info : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(state);
    }

    private static HttpServer startServer(File folder) throws Exception {
        // Another build here may hold port 8765 for a moment.
        for (int i = 0; ; i++) {
            try { return LogServer.start(8765, folder); }
            catch (BindException e) { if (i == 100) throw e; Thread.sleep(100); }
        }
    }

    @Test
    public void sendsLogOnlyWithConnection() throws Exception {
        File folder = tmp.newFolder("logs");
        HttpServer server = startServer(folder);
        try {
            VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
            Intent intent = new Intent(main, DebugActivity.class).putExtra("txt_debug", "line 1\nline 2\nline 3");
            DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
            View send = debug.findViewById(R.id.bt_enviar_log);

            // Offline, the button stays enabled so the user can try again.
            setNetwork(debug, NetworkInfo.State.DISCONNECTED);
            send.performClick();
            assertEquals(debug.getString(R.string.txt_no_conexion), ShadowToast.getTextOfLatestToast());
            assertTrue(send.isEnabled());

            // Online, the thanks toast shows and the button is disabled, so the log is sent once.
            setNetwork(debug, NetworkInfo.State.CONNECTED);
            send.performClick();
            assertEquals(debug.getString(R.string.txt_gracias), ShadowToast.getTextOfLatestToast());
            assertFalse(send.isEnabled());

            String text = "";
            // Sending runs off the main thread, so this polls up to 10 s until the stored file
            // ends with the last log line.
            for (int i = 0; i < 100 && !text.endsWith("line 3"); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                File[] logs = folder.listFiles();
                if (logs.length > 0) text = Files.readString(logs[0].toPath());
            }
            assertEquals(1, folder.listFiles().length);
            assertTrue(text, text.contains("v.1.75"));
            // The three lines arrive joined by `<br>`, with the newlines replaced.
            assertTrue(text, text.endsWith("<br>line 1<br>line 2<br>line 3"));
        } finally {
            server.stop(1); // lets the app read the reply
        }
    }

    @Test
    public void withoutLogSendIsHidden() {
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        // This main screen has run no conversion, so the debug screen gets no log to send.
        shadowOf(main).clickMenuItem(R.id.id_debug);
        Intent intent = shadowOf(main).getNextStartedActivity();
        View send = Robolectric.buildActivity(DebugActivity.class, intent).setup().get().findViewById(R.id.bt_enviar_log);
        assertEquals(View.INVISIBLE, send.getVisibility());
    }
}
