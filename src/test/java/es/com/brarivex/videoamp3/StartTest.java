/*
 * Starts the main screen from a launcher intent and checks its action bar, the item counts of its
 * three spinners and the AdView placed in its ad container. It then waits for an executable ffmpeg
 * to appear in the app's files directory.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenAndInstallsFfmpeg() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("es.com.brarivex.videoamp3", VideoAmp3.class.getName());
        VideoAmp3 activity = Robolectric.buildActivity(VideoAmp3.class, launch).setup().get();

        assertNotNull(activity.getSupportActionBar());
        // Counts are 4 output types, 11 bitrates and 8 frequencies.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.spinner_type)).getCount());
        assertEquals(11, ((Spinner) activity.findViewById(R.id.spinner_bitrate)).getCount());
        assertEquals(8, ((Spinner) activity.findViewById(R.id.spinner_freq)).getCount());
        FrameLayout ads = activity.findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // Runs whatever setup left queued on the main looper before polling starts.
        ShadowLooper.idleMainLooper();
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        // Polls up to 50 times, 100 ms apart, for about 5 s in total. Each round idles the main
        // looper so queued work can run, while the sleep gives time for work outside it.
        for (int i = 0; i < 50 && !ffmpeg.canExecute(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ffmpeg.canExecute());
    }
}
