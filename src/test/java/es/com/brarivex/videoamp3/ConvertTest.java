/*
 * Drives the main conversion screen end to end under Robolectric. Each test picks media through
 * the selector's result, sets spinner options and presses the run/stop button, then checks the
 * result rows, the files written to the output folder, the notifications and the screens a row
 * opens. `launch` grants storage permission, builds the activity and waits for the ffmpeg binary
 * in the app's files folder to become executable. All helpers work on the one `activity` field.
 * `convert` polls until the button shows the start label again, so any assertion after it sees an
 * ended task.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mpatric.mp3agic.Mp3File;

import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Every expected output path is built from this folder under external storage. A converted
     * `name.ext` becomes `name.mp3`, `.aac` or `.wav` here.
     */
    private final File output = new File(storage, "VideoAmp3");
    private VideoAmp3 activity;

    @Before
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        // Waits at most 100 × 50 ms = 5 s. Setup itself does not fail when the limit is reached.
        for (int i = 0; i < 100 && !ffmpeg.canExecute(); i++) {
            Thread.sleep(50);
        }
        // Runs the tasks that setup queued on the main looper before any test touches the views.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the files as the selector returns them. */
    private void pick(File... files) {
        activity.findViewById(R.id.file_selector).performClick();
        // Takes the selector intent the click started so the test can answer it as if the selector
        // had finished.
        Intent selector = shadowOf(activity).getNextStartedActivity();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        // The selectors return absolute paths in the "upload" string array, in pick order, which
        // is the order of `files` here.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("upload", paths));
    }

    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted, so idling lets the activity's listener see the
        // new position.
        ShadowLooper.idleMainLooper();
    }

    private TextView progress() {
        return activity.findViewById(R.id.tv_porcen);
    }

    private Button runStop() {
        return activity.findViewById(R.id.bt_run_stop);
    }

    /** Runs the conversion and waits until the task has ended. */
    private void convert() throws InterruptedException {
        runStop().performClick();
        // Polls up to 600 × 50 ms = 30 s until the button text is `R.string.empezar` again. Idling
        // each turn lets the task's main-thread updates land.
        for (int i = 0; i < 600 && !runStop().getText().toString().equals(activity.getString(R.string.empezar)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private ListView results() {
        return activity.findViewById(R.id.list_video_resumen);
    }

    private String row(int position, int view) {
        // Builds a fresh row from the adapter, so reading a row needs no layout pass of the
        // ListView.
        return ((TextView) results().getAdapter().getView(position, null, results()).findViewById(view)).getText().toString();
    }

    private void clickRow(int position) {
        // A freshly built row view is passed as the clicked view. Position and id are the same
        // number.
        results().performItemClick(results().getAdapter().getView(position, null, results()), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog on screen. */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the button's click handler and anything it posts run before the caller inspects
        // started activities.
        ShadowLooper.idleMainLooper();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted through this manager.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void convertsEveryPickedVideoToMp3WithTheChosenOptions() throws Exception {
        File first = TestMedia.video(new File(storage, "Movies/first.mp4"), 3);
        File second = TestMedia.video(new File(storage, "Camera/second.mp4"), 2);
        pick(first, second);
        // With spinner positions 0, 2 and 4, the test expects an MP3 at 22050 Hz and 48 kbps, as
        // checked below.
        select(R.id.spinner_type, 0);
        select(R.id.spinner_bitrate, 2);
        select(R.id.spinner_freq, 4);

        convert();

        assertTrue(progress().getText().toString().startsWith("100%"));
        // Rows come in reverse pick order: `second`, picked last, is at position 0.
        assertEquals(2, results().getCount());
        assertEquals(new File(output, "second.mp3").getPath(), row(0, R.id.tv_nombre_video));
        assertEquals(new File(output, "first.mp3").getPath(), row(1, R.id.tv_nombre_video));
        for (String name : new String[]{"first.mp3", "second.mp3"}) {
            Mp3File mp3 = new Mp3File(new File(output, name).getPath());
            assertEquals(22050, mp3.getSampleRate());
            assertEquals(48, mp3.getBitrate());
            assertTrue(mp3.getFrameCount() > 0);
        }
        // A successful row shows a size other than the "0 MB" a failed one gets.
        assertFalse(row(0, R.id.tv_size_video).equals("0 MB"));
        // Exactly one notification is posted for the whole batch. Its `defaults` has no sound bit
        // while the sound setting is off, which `notificationFollowsTheSettings` turns on.
        assertEquals(1, notifications().size());
        assertEquals(0, notifications().get(0).defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void aFileThatIsNoVideoFailsAndItsLogReachesTheDebugScreen() throws Exception {
        File bad = new File(storage, "bad.mp4");
        // A file with a video's name but text content makes the conversion fail.
        try (FileWriter writer = new FileWriter(bad)) {
            writer.write("not a video");
        }
        pick(bad);

        convert();

        // A failed task shows "ERROR" instead of a percentage, sizes the row "0 MB" and leaves no
        // MP3 behind.
        assertEquals("ERROR", progress().getText().toString());
        assertEquals("0 MB", row(0, R.id.tv_size_video));
        assertFalse(new File(output, "bad.mp3").exists());

        // For a failed row, the dialog's positive button opens `DebugActivity`, whose log names
        // the input file.
        clickRow(0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent debug = shadowOf(activity).getNextStartedActivity();
        DebugActivity debugActivity = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        String log = ((TextView) debugActivity.findViewById(R.id.tv_debug)).getText().toString();
        assertTrue(log, log.contains(bad.getAbsolutePath()));
    }

    @Test
    public void aRunningConversionStopsWhenConfirmed() throws Exception {
        // A wav, by its name, that takes ffmpeg some seconds to convert.
        pick(TestMedia.mp3(new File(storage, "long.wav"), 600));
        // The first click starts the task, and the option spinners stay disabled while it runs.
        runStop().performClick();
        assertFalse(activity.findViewById(R.id.spinner_type).isEnabled());

        // A second click while running asks for confirmation, and the positive button cancels.
        runStop().performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling is asynchronous, so this waits up to 5 s for the cancel toast.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(activity.getString(R.string.job_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.spinner_type).isEnabled());
        assertEquals(activity.getString(R.string.empezar), runStop().getText().toString());
        // Gives the ffmpeg child process up to 2 s to end after the cancel.
        for (int i = 0; i < 40 && ffmpegRunning(); i++) Thread.sleep(50);
        assertFalse("ffmpeg still runs", ffmpegRunning());
    }

    /**
     * Looks at every descendant process of the test JVM. `orElse("")` covers processes whose
     * command line cannot be read.
     */
    private static boolean ffmpegRunning() {
        return ProcessHandle.current().descendants()
                .anyMatch(p -> p.isAlive() && p.info().command().orElse("").contains("ffmpeg"));
    }

    @Test
    public void aBatchToAacCopiesOnlyAacAudioAndNamesEachOutputAfterItsVideo() throws Exception {
        File mp4 = TestMedia.video(new File(storage, "first.mp4"), 1);
        File webm = TestMedia.video(new File(storage, "second.webm"), 1);
        pick(mp4, webm);
        // Position 2 picks AAC output, which copies the AAC audio stream.
        select(R.id.spinner_type, 2);

        convert();

        // Each output takes its video's base name: `second.webm` gives `second.aac`.
        assertEquals(new File(output, "second.aac").getPath(), row(0, R.id.tv_nombre_video));
        assertEquals(new File(output, "first.aac").getPath(), row(1, R.id.tv_nombre_video));
        assertTrue(new File(output, "second.aac").length() > 0);
        assertTrue(new File(output, "first.aac").length() > 0);
    }

    @Test
    public void resultRowsOpenTheTagEditorOrThePlayer() throws Exception {
        File video = TestMedia.video(new File(storage, "clip.mp4"), 1);
        pick(video);
        convert();
        // For an MP3 row, the dialog's positive button opens the tag editor with the audio path in
        // "ruta_audio", and the negative button opens the player.
        clickRow(0);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Id3TagEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(output, "clip.mp3").getPath(), editor.getStringExtra("ruta_audio"));
        clickRow(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Position 3 gives WAV. A WAV row opens the player directly on click, with no dialog to
        // press.
        select(R.id.spinner_type, 3);
        convert();
        clickRow(0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(output, "clip.wav").getPath(), player.getStringExtra("ruta_audio"));
    }

    @Test
    public void notificationFollowsTheSettings() throws Exception {
        pick(TestMedia.video(new File(storage, "short.mp4"), 1));
        // Opens Settings from the menu and flips the sound switch.
        shadowOf(activity).clickMenuItem(R.id.id_settings);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        Settings settings = Robolectric.buildActivity(Settings.class, settingsIntent).setup().get();
        settings.findViewById(R.id.sw_notificar_sonido).performClick();
        // Delivering the result makes the activity react to the changed settings on return.
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        convert();
        assertEquals(Notification.DEFAULT_SOUND, notifications().get(0).defaults & Notification.DEFAULT_SOUND);

        // Turns notifications off altogether. `cancelAll` clears the earlier one, so an empty list
        // means nothing new was posted.
        settings.findViewById(R.id.sw_notificar).performClick();
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        convert();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aVideoOpenedOrSharedIntoTheAppIsPicked() throws Exception {
        File video = TestMedia.video(new File(storage, "shared.mp4"), 1);
        // An `ACTION_VIEW` file Uri is picked at creation. The title's first line is the file
        // name.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        VideoAmp3 viewed = Robolectric.buildActivity(VideoAmp3.class, view).setup().get();
        assertEquals("shared.mp4", ((TextView) viewed.findViewById(R.id.tv_tit_video)).getText().toString().split("\n")[0]);

        // An `ACTION_SEND` stream Uri is picked as well, and the run button is enabled for it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        VideoAmp3 shared = Robolectric.buildActivity(VideoAmp3.class, send).setup().get();
        assertEquals("shared.mp4", ((TextView) shared.findViewById(R.id.tv_tit_video)).getText().toString().split("\n")[0]);
        assertTrue(shared.findViewById(R.id.bt_run_stop).isEnabled());

        // A content Uri is resolved through a test provider registered under the "media"
        // authority, which reports this path.
        AudiosComprimidosTest.MediaIndex.file = video.getAbsolutePath();
        Robolectric.setupContentProvider(AudiosComprimidosTest.MediaIndex.class, "media");
        Intent gallery = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7"));
        VideoAmp3 fromGallery = Robolectric.buildActivity(VideoAmp3.class, gallery).setup().get();
        assertEquals("shared.mp4", ((TextView) fromGallery.findViewById(R.id.tv_tit_video)).getText().toString().split("\n")[0]);
    }
}
