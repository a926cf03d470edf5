/*
 * Collects every file under external storage whose name ends in one of the video extensions, sorts
 * them newest first by last-modified time, and lists their absolute paths through VideoAdapter.
 * The adapter keeps the checks, and the select button asks it for the checked paths and returns
 * them to the caller as a String array in "upload" with RESULT_OK. The whole scan runs in
 * onCreate, on the main thread, so its cost grows with the amount of storage.
 */
package es.com.brarivex.videoamp3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.com.brarivex.videoamp3.adapter.VideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the videos found in the folders of external storage, newest first, and returns the checked
 * ones in the "upload" extra.
 */
public class SelectVideo extends AppCompatActivity {
    // Las mismas extensiones que acepta el explorador antiguo
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mpg", ".flv"};

    /**
     * Built once in onCreate, and read again by the button listener when the selection is
     * returned.
     */
    private VideoAdapter adapter;

    // Busca los videos en la carpeta y sus subcarpetas
    private void findVideos(File folder, List<File> videos) {
        // listFiles gives null for a folder that cannot be read, so such a folder adds nothing
        // instead of stopping the scan.
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findVideos(file, videos);
            } else {
                // Matching is by suffix and case-sensitive, so "clip.mp4" is added but "clip.MP4"
                // is not; the break keeps a file from being added twice.
                for (String extension : VIDEO_EXTENSIONS) {
                    if (file.getName().endsWith(extension)) {
                        videos.add(file);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.seleccionar));
        // If getSupportActionBar returns null, the exception is caught and printed, and the screen
        // opens without the up arrow.
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        List<File> videos = new ArrayList<>();
        findVideos(Environment.getExternalStorageDirectory(), videos);
        // Los más recientes primero
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The arguments are swapped to sort in descending order, so a file modified at
                // 2000 ms comes before one modified at 1000 ms.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        // Built in the sorted order, so list position 0 is the newest video.
        List<String> paths = new ArrayList<>();
        for (File video : videos) {
            paths.add(video.getAbsolutePath());
        }

        RecyclerView recyclerView = findViewById(R.id.rv_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoAdapter(paths, this);
        recyclerView.setAdapter(adapter);

        Button selectButton = findViewById(R.id.bt_sel_vids);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selected = adapter.getSelectedVideos();
                Intent result = new Intent();
                // An empty selection still returns RESULT_OK, with an empty array.
                result.putExtra("upload", selected.toArray(new String[selected.size()]));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    // Cuando se presiona el botón para regresar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
