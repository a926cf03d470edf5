/*
 * Runs two playback flows under Robolectric. In the first, tapping the first row of the audio list
 * must start PlayerActivity with the file's path in "ruta_audio". Its MediaPlayer then plays that
 * file, pauses and resumes from the play/pause button, and reaches END once the activity is
 * destroyed. In the second, a video returned by the file selector must open VideoPlayerActivity
 * from the thumbnail, and its VideoView starts and stops with that activity.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.*;

import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;
import es.com.brarivex.videoamp3.videoplayer.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void rowTapPlaysTheAudioPausesResumesAndReleasesOnClose() throws Exception {
        File audio = AudiosComprimidosTest.file(AudiosComprimidosTest.audioDir(), "song.mp3", 1);
        // The same DataSource value is compared with the player's source after setup, so the path
        // must match exactly what PlayerActivity is given.
        DataSource source = DataSource.toDataSource(audio.getAbsolutePath());
        // ShadowMediaPlayer needs media info registered for a source before it can play it; here
        // the clip lasts 5000 ms and takes 0 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A one-slot array lets the lambda store the player, since a captured local must be
        // effectively final.
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener is set before any activity is built, because the player is only created
        // during PlayerActivity setup; if several are created, the last one is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

        AudiosComprimidos audios = AudiosComprimidosTest.openAudios();
        AudiosComprimidosTest.row(audios, 0).performClick();
        Intent open = shadowOf(audios).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(audio.getAbsolutePath(), open.getStringExtra("ruta_audio"));

        // setup() runs create, start and resume, so playback must already have begun when it
        // returns.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, open).setup();
        assertEquals(source, shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        Button playPause = controller.get().findViewById(R.id.bt_play_pause);
        // The button label names the next action: while paused it reads the play string, and while
        // playing it reads pausa.
        playPause.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(audios.getString(R.string.play), playPause.getText());
        playPause.performClick();
        assertTrue(player[0].isPlaying());
        assertEquals(audios.getString(R.string.pausa), playPause.getText());

        controller.pause().stop().destroy();
        // END is the state the shadow reaches after release(), so this checks that destroying the
        // activity releases the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void thumbnailOfPickedVideoOpensPlayerPlayingIt() throws Exception {
        // TestMedia runs the host's ffmpeg to write a one-second clip under the app's cache
        // directory.
        File video = TestMedia.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4"), 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        main.findViewById(R.id.file_selector).performClick();
        // Answers the selector's intent with RESULT_OK and the path in an "upload" string array,
        // the shape the main screen reads back.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("upload", new String[]{video.getAbsolutePath()}));

        main.findViewById(R.id.ib_thumb).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        // The VideoView is the first child of the content frame, which means the activity uses it
        // as its whole content view.
        ShadowVideoView view = shadowOf((VideoView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(video.getAbsolutePath(), view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
    }
}
