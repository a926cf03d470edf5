package es.com.brarivex.videoamp3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import es.com.brarivex.videoamp3.adapter.AudioAdapter;
import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists audio files found directly in ROOT_DIR. The sort mode is kept under key "sort" in the
 * "config" preferences.
 */
public class AudiosComprimidos extends AppCompatActivity {

    // Directorio
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory()+"/VideoAmp3";
    // Extensiones de los archivos de audio
    public static final String[] AUDIO_EXTENSIONS = {".mp3",".aac",".mp2",".wav"};


    private RecyclerView recyclerView; // Lista de archivos locales
    private Button nameSortButton, dateSortButton; // Botones filtros
    private FrameLayout adContainer; // Contenedor del banner
    private SharedPreferences preferences; // Preferencias para guardar orden de la lista
    /**
     * setupList runs on every reload, and this flag keeps the divider from being added more than
     * once.
     */
    private boolean dividerAdded = false; // Guarda si ya se ha agregado el divider a la lista
    // Devuelve el directorio de los audios
    static String getRootDir() { return ROOT_DIR; }

    // Objeto que hereda de AsyncTask para cargar los audios desde el almacenamiento
    public class LoadFilesTask extends AsyncTask<String, Void, List<String>> {

        /**
         * 0 is name A-Z, 1 name Z-A, 2 newest first, 3 oldest first. Values below 0 sort like 1,
         * and values above 3 like 3.
         */
        private int sortMode;

        public LoadFilesTask(int sortMode) {
            this.sortMode = sortMode;
        }

        // Este método se ejecuta al principio, en el hilo UI
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Se muestra la frase de cargando
            findViewById(R.id.rel_loading).setVisibility(View.VISIBLE);
        }

        // Este método se ejecuta en segundo plano, en un nuevo hilo
        @Override
        protected List<String> doInBackground(String... params) {

            // Crear el file del path
            File f = new File(params[0]);

            // Lista de los paths de archivos
            List<String> filePaths = new ArrayList<>();

            // Contiene un array con todos los archivos
            File files[] = f.listFiles();

            // Si el directorio contiene archivos
            if (files != null && files.length > 0) {

                // Ordenar los archivos
                if (sortMode < 2) { // 0 y 1 ordenan por nombre
                    // Sorting happens before filtering, so the listed order follows the mode.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            if (sortMode == 0)
                                return f1.getName().compareToIgnoreCase(f2.getName());
                            return f2.getName().compareToIgnoreCase(f1.getName());
                        }
                    });
                } else { // 2 y 3 ordenan por fecha de modificación
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Comparing f2 against f1 puts the most recently modified file first.
                            if (sortMode == 2)
                                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                            return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                        }
                    });
                }

                // Si el archivo tiene una extensión de audio, se añade a la lista
                for (File file : files) {
                    for (String audioExtension : AUDIO_EXTENSIONS) {
                        // The suffix match is case-sensitive, so "SONG.MP3" is not listed. The
                        // break ensures each file is added once.
                        if (file.getName().endsWith(audioExtension)) {
                            filePaths.add(file.getAbsolutePath());
                            break;
                        }
                    }
                }
            }

            // Devolver la lista con los paths de los archivos
            return filePaths;
        }


        @Override
        protected void onPostExecute(List<String> filePaths) {
            super.onPostExecute(filePaths);

            // Escondemos loading
            findViewById(R.id.rel_loading).setVisibility(View.GONE);

            // Si hay audios guardados al menos 1
            if (filePaths.size() > 0) {
                // Ocultamos la frase de no hay vídeos
                findViewById(R.id.tv_no_vid).setVisibility(View.GONE);
                // Añadimos la lista
                findViewById(R.id.linear_sort).setVisibility(View.VISIBLE); // 2 filtros
                setupList(filePaths);
            } else {
                // Si no hay ningún audio
                findViewById(R.id.linear_sort).setVisibility(View.GONE);
                // An empty result, including when listFiles() returned null for a missing or
                // unreadable directory, hides the sort buttons.
                findViewById(R.id.tv_no_vid).setVisibility(View.VISIBLE);
            }
        }
    }

    // Para configurar el RecyclerView
    private void setupList(List<String> paths) {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final AudioAdapter adapter = new AudioAdapter(paths, this);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position indexes the paths list captured for this adapter. Each reload
                // installs a new adapter with its own list.
                int position = recyclerView.getChildAdapterPosition(view);

                Intent i = new Intent(getApplicationContext(), PlayerActivity.class);
                i.putExtra("ruta_audio", paths.get(position));
                startActivity(i);

            }
        });




        // Agregamos las líneas de separación
        if (!dividerAdded) {
            DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);
            // Context.getDrawable(int) exists from API 21. Older releases use the Resources
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                divider.setDrawable(getDrawable(R.drawable.divider));
            else
                divider.setDrawable(getResources().getDrawable(R.drawable.divider));

            recyclerView.addItemDecoration(divider);
            dividerAdded = true;
        }

        // Each reload replaces the previous adapter.
        recyclerView.setAdapter(adapter);
    }





    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The width is in dp. For example, 1080 px at density 2.75 gives (int) 392.7 = 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.a(this, adWidth);
    }

    // Para guardar el orden en las preferencias
    private void saveSortPreference(String key, int value) {
        SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        // commit() writes synchronously, so the next tap's getInt("sort") already sees this value.
        editor.commit();
    }

    // Para cargar el banner
    private void loadAd() {
        adContainer = findViewById(R.id.ad_container);
        final AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_banner));
        adContainer.addView(adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .d();
        // The size is set before the request is issued below.
        adView.setAdSize(createAdSize());

        try {
            // Any exception from loading is caught and dropped, so an ad failure never ends the
            // activity.
            adView.b(adRequest);
        } catch (Exception e) {}
    }

    // Para revisar si hay conexión de Red
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null value means there is no active network. Otherwise the connection state decides.
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    public void updateSortButtons(String filter) {

        // Any value other than "name", such as "fecha", highlights the date button.
        if (filter.equals("name")) {
            nameSortButton.setTextColor(getResources().getColor(R.color.lima));
            dateSortButton.setTextColor(getResources().getColor(R.color.blanco));

            nameSortButton.setTypeface(null, Typeface.BOLD);
            dateSortButton.setTypeface(null, Typeface.NORMAL);
        } else {
            nameSortButton.setTextColor(getResources().getColor(R.color.blanco));
            dateSortButton.setTextColor(getResources().getColor(R.color.lima));

            dateSortButton.setTypeface(null, Typeface.BOLD);
            nameSortButton.setTypeface(null, Typeface.NORMAL);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audios_comprimidos);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.aud_conv));
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        // Si tiene conexión
        if (isNetworkConnected()) {
            // Mostramos el banner
            findViewById(R.id.ad_container).setVisibility(View.VISIBLE);
            // Cargamos el anuncio con un pequeño delay
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms after onCreate posts it. The container above is already visible
                    // by then.
                    loadAd();
                }
            }, 500L);
        }




        recyclerView = findViewById(R.id.rv_audio_comprimidos);
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);

        nameSortButton = findViewById(R.id.bt_sort_name);
        dateSortButton = findViewById(R.id.bt_sort_date);

        // Obtenemos el modo de ordenar para poner la imagen de flecha adecuada en el botón
        int sortMode = preferences.getInt("sort", 0);
        // The filter stays "fecha" for modes 2, 3 and anything above 3. Below 2 it becomes "name"
        // after the switch.
        String filter = "fecha";
        switch (sortMode) {
            case 0: // de A a Z
                nameSortButton.setText("\u2193" + " A-Z"); break; // ↓
            case 1: // de Z a A
                nameSortButton.setText("\u2191" + " A-Z"); break; // ↑
            case 2: // ↓ orden de fecha
                filter = "fecha";
                dateSortButton.setText("\u2193" + " " + getString(R.string.fecha));
                break; // ↓
            case 3: // ↑ orden de fecha
                filter = "fecha";
                dateSortButton.setText("\u2191" + " " + getString(R.string.fecha));
                break; // ↑
        }

        if (sortMode < 2)
            filter = "name";

        updateSortButtons(filter);


        // Filtro por nombre
        nameSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From any mode other than 0, including a date mode, a tap sets A-Z. Only from 0
                // does it switch to Z-A.
                int newSort;

                // Si está en ↑
                if (preferences.getInt("sort", 0) != 0) {
                    newSort = 0;
                    saveSortPreference("sort", 0);
                    nameSortButton.setText("\u2193" + " A-Z"); // ↓
                } else { // Si está en ↓
                    newSort = 1;
                    saveSortPreference("sort", 1);
                    nameSortButton.setText("\u2191" + " A-Z"); // ↑
                }

                updateSortButtons("name");

                // Volver a cargar la lista de archivos
                new LoadFilesTask(newSort).execute(getRootDir());
            }
        });

        // Filtro por fecha
        dateSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From any mode other than 2 a tap sets newest first. Only from 2 does it switch
                // to oldest first.
                int newSort;

                // Si está en ↓
                if (preferences.getInt("sort", 0) != 2) {
                    newSort = 2;
                    saveSortPreference("sort", 2);
                    dateSortButton.setText("\u2193" + " " + getString(R.string.fecha)); // ↓
                } else { // Si está en ↑
                    newSort = 3;
                    saveSortPreference("sort", 3);
                    dateSortButton.setText("\u2191" + " " + getString(R.string.fecha)); // ↑
                }

                updateSortButtons("fecha");

                // Volver a cargar la lista de archivos
                new LoadFilesTask(newSort).execute(getRootDir());
            }
        });

        // Cargar todo a través del objeto que hereda de AsyncTask
        new LoadFilesTask(sortMode).execute(ROOT_DIR);

    }

    // Cuando se presiona el botón para regresar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
