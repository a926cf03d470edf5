/*
 * Reads the audio path from extra "ruta_audio", shows its file name, then prepares a MediaPlayer
 * and starts it at once. The single button switches between pause and resume and relabels itself.
 * The player is created in onCreate, shared with the listener, and released in onDestroy.
 */
package es.com.brarivex.videoamp3.musicplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.com.brarivex.videoamp3.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays the audio file in extra "ruta_audio" from the moment it opens, with one play/pause button.
 * The player is released when the screen closes.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * After the release in onDestroy this player must not be used again.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.play));
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        String audioPath = getIntent().getStringExtra("ruta_audio");
        ((TextView) findViewById(R.id.tv_audio_name)).setText(new File(audioPath).getName());

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            // prepare blocks until the file is ready, so start can follow directly; a read error
            // is only printed, and the screen stays open.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Button playPauseButton = findViewById(R.id.bt_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the player is playing, a press pauses it and shows the play label;
                // otherwise a press starts it and shows the pause label.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setText(getString(R.string.play));
                } else {
                    mediaPlayer.start();
                    playPauseButton.setText(getString(R.string.pausa));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The player's resources are freed before super.onDestroy runs.
        mediaPlayer.release();
        super.onDestroy();
    }

    // Cuando se presiona el botón para regresar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow; returning true marks the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
