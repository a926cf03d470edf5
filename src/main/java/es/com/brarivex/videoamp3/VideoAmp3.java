/*
 * Converts the chosen video files to audio files (mp3, mp2, aac or wav) by running a bundled
 * ffmpeg binary as a child process, one file after another, and lists the outputs with their size
 * and outcome. Files arrive from a selector activity through onActivityResult, or from a share or
 * view intent read in onResume; setInputFiles stores them in inputFiles and creates a fresh
 * ConvertTask, which the run button executes. The task reads outputType, bitrateValue and
 * freqValue, which the spinners set, and reports each finished file through addResult into three
 * parallel lists. The running flag decides whether the run button starts a job or asks to stop it.
 * In onCreate, initViews must run before checkFfmpegInstalled, because it assigns prefs.
 */
package es.com.brarivex.videoamp3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import es.com.brarivex.videoamp3.fileselector.FileSelectionActivity;
import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;
import es.com.brarivex.videoamp3.videoplayer.VideoPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class VideoAmp3 extends AppCompatActivity {

    /**
     * Hidden until a selection arrives; setInputFiles makes it visible.
     */
    private RelativeLayout videoLayout;
    private Button fileSelectorButton;
    private Spinner bitrateSpinner;
    private Spinner typeSpinner;
    private Spinner freqSpinner;
    /**
     * Current batch of absolute input paths, null until the first selection; onCancelled writes
     * the cancelled batch back here so the run button can start it again.
     */
    private String inputFiles[];
    /**
     * Copy of the task's log, set in onPostExecute and shown by the debug menu item and the error
     * dialog; the menu item may shorten it in place.
     */
    private String debugLog;
    private LinearLayout bitrateLayout;
    /**
     * videoPaths, videoSizes and successFlags are parallel lists, newest first: addResult inserts
     * at index 0 in all three, so one index describes one output row in the adapter.
     */
    private ArrayList<String> videoPaths;
    private ArrayList<String> videoSizes;
    private ArrayList<Boolean> successFlags;
    private ListView resultList;
    /**
     * Read from prefs under notifyKey with default true, and read again when the settings activity
     * returns with request code 2.
     */
    private boolean notifyEnabled;
    private SharedPreferences prefs;
    private ScrollView scrollView;
    private LinearLayout audioFilesLayout;

    private AdView adView;
    private InterstitialAd interstitialAd;
    private FrameLayout adContainer;
    private AdRequest adRequest;

    /**
     * Created in PENDING state by setInputFiles; the run button replaces it before execute when it
     * has already finished or is still running, because an AsyncTask can execute only once.
     */
    ConvertTask convertTask;
    ProgressBar progressBar;
    private TextView progressText, titleText, countText, helpText;
    private ImageButton thumbButton;
    private RelativeLayout progressLayout;
    private Button runStopButton;
    /**
     * True from pressing start until onPostExecute or a confirmed stop; it selects start or
     * confirmStopJob for the run button and decides what back does.
     */
    private boolean running = false;

    /*Todos los bitrates*/
    private String[] bitrates = {"La misma", "32k", "48k", "60k", "96k", "112k", "128k", "160k", "192k", "256k", "320k"};
    /*Excepto estos para mp2*/
    private String[] mp2Bitrates = {"La misma", "32k", "48k", "96k", "112k", "128k", "160k", "192k", "256k", "320k"};
    /*Todos los tipos de archivo*/
    private String[] types = {"mp3", "mp2", "aac", "wav"};
    /*Frecuencias*/
    private String[] freqs = {"La misma", "8000 Hz", "11025 Hz", "16000 Hz", "22050 Hz", "32000 Hz", "44100 Hz", "48000 Hz"};
    /*Sin estas para mp2*/
    private String[] mp2Freqs = {"La misma", "16000 Hz", "22050 Hz", "32000 Hz", "44100 Hz", "48000 Hz"};
    /*Bitrate seleccionado en kbps (0 = el mismo)*/
    private int bitrateValue = 0;
    /*Frecuencia seleccionada en Hz (0 = la misma)*/
    private int freqValue = 0;
    /**
     * Always one of types; it becomes the output extension, selects the mp2 arrays in the spinner
     * listeners, and as "wav" keeps the bitrate spinner disabled.
     */
    private String outputType = "mp3";
    private String notifyKey = "notificar";
    private String notifySoundKey = "notificar_sonido";
    /**
     * Set when the batch came from a share or view intent; showNotification then adds no content
     * intent, once, and clears the flag.
     */
    private boolean fromIntent = false;
    /**
     * Architecture, manufacturer, model and Android release, built in onCreate and written as the
     * first line of every job log.
     */
    private String systemInfo = "";
    /*Carpeta de destino*/
    String outputDir = Environment.getExternalStorageDirectory() + "/VideoAmp3";
    /*Controlar los anuncios intersticiales*/
    private int adCounter = 2;

    /**
     * Runs the whole batch in one background thread; the execute parameters are ignored and files
     * comes from the constructor. Progress values are either a percentage, or -1 followed by the
     * index of the file about to start. The result is the last stderr line of the last file run,
     * or an "Error:" message.
     */
    private class ConvertTask extends AsyncTask<String, Integer, String> {

        /*Variables*/
        String files[];
        /**
         * Accumulates the command, a separator per later file, and each file's stderr lines after
         * the eleventh; onPostExecute copies it to debugLog.
         */
        String log = "";
        /**
         * Last stderr line read so far; the error substrings in it decide success in onPostExecute
         * and addResult.
         */
        String lastLine = "";
        /**
         * Holds the finished file's last line at the moment the next file starts, so the UI thread
         * reports that file's outcome even though lastLine keeps changing in the background.
         */
        String previousLine = "";

        /*Constructor*/
        public ConvertTask(String files[]) {
            // The array is kept as given, not copied; onCancelled hands this same array back to
            // inputFiles.
            this.files = files;
        }

        @Override
        protected String doInBackground(String... params) {

            /*Comando a ejecutar*/
            ArrayList<String> commandList;
            String[] command;

            commandList = new ArrayList<String>();
            // The command is built once from files[0]. Later files replace command[2], the path
            // after "-i", the last element, the output path, and the stream copy choice at
            // command[5]. New arguments must go between those positions.
            commandList.add(getFilesDir() + "/ffmpeg");
            commandList.add("-i");
            commandList.add(files[0]);
            commandList.add("-y");
            /*Copiar el audio AAC sin recodificar si no se cambia nada*/
            if (outputType.equals("aac") && (files[0].endsWith("mp4") || files[0].endsWith("3gp")) && freqValue == 0 && bitrateValue == 0) {
                // Stream copy is decided here for the first file, and again by the same rule for
                // every later file in the batch.
                commandList.add("-acodec");
                commandList.add("copy");
            }
            // Only a non-zero choice adds the option; a frequency of 44100 adds "-ar" and "44100".
            if (freqValue != 0) {
                commandList.add("-ar");
                commandList.add(freqValue + "");
            }
            // A bitrate of 128 adds "-ab" and "128k"; wav always has 0 here, because choosing wav
            // resets the bitrate spinner to position 0.
            if (bitrateValue != 0) {
                commandList.add("-ab");
                commandList.add(bitrateValue + "k");
            }
            /*Verificar si existe la carpeta donde guardar y si no existe se crea*/
            if (!new File(outputDir).exists()) {
                // Creates the output folder with any missing parents; the boolean result is not
                // checked.
                new File(outputDir).mkdirs();
            }
            String[] conversion = files[0].split("/");
            // Takes the text after the last "/", so "/sdcard/DCIM/clip.mp4" gives outputDir +
            // "/clip.mp4".
            String output = outputDir + File.separator + conversion[conversion.length - 1];
            /*Reemplazar extensión*/
            // Drops what follows the name's last dot, whatever its length. For example,
            // "clip.webm" gives "clip.".
            output = output.replaceFirst("(?<=\\.)[^./]*$", "");
            // The lookbehind needs a dot before the removed part, so "a.b.mp4" becomes "a.b.mp3",
            // while a name with no dot such as "clip" is left whole and becomes "clipmp3".
            output += outputType;
            commandList.add(output);
            // A fixed array lets the loop below overwrite single elements in place for each later
            // file.
            command = new String[commandList.size()];
            for (int c = 0; c < commandList.size(); c++) {
                command[c] = commandList.get(c);
            }

            // The job log starts with the device info and the full first command.
            log += systemInfo + "\n" + Arrays.toString(command) + "\n\n";

            /*Convertir cada archivo seleccionado*/
            for (int f = 0; f < files.length; f++) {
                // isCancelled is checked once per file, so after a stop no further file starts.
                if (!isCancelled()) {
                    /*Si no es el primer archivo se actualiza el comando con el nuevo nombre*/
                    if (f > 0) {
                        /*Separación de trabajos en el log*/
                        log += "----------------------------------------------------------------------------------------------------\n";
                        /*Verificar si existe la carpeta donde guardar y si no existe se crea*/
                        if (!new File(outputDir).exists()) {
                            new File(outputDir).mkdirs();
                        }
                        /*Nombre de salida del nuevo archivo a convertir*/
                        String[] nextConversion = files[f].split("/");
                        String nextOutput = outputDir + File.separator + nextConversion[nextConversion.length - 1];
                        nextOutput = nextOutput.replaceFirst("(?<=\\.)[^./]*$", "");
                        // Positions 0 to 3 hold the binary, "-i", the input and "-y", so index 2
                        // is always the input path.
                        command[2] = files[f];
                        // command[4] equals "-acodec" only when the copy branch ran for the first
                        // file; otherwise it holds "-ar", "-ab" or the output path, and the codec
                        // test below leaves the array alone.
                        command[command.length - 1] = nextOutput + outputType;
                        // Only AAC audio, as mp4 and 3gp hold, can be copied; other audio is
                        // encoded.
                        if (command[4].equals("-acodec"))
                            command[5] = files[f].endsWith("mp4") || files[f].endsWith("3gp") ? "copy" : "aac";
                        // Snapshot taken before publishProgress, because the next file's reading
                        // overwrites lastLine while the UI thread handles the update.
                        previousLine = lastLine;
                        // Asks the UI thread to show file f's info, reset the bar, and add the
                        // result row for file f - 1.
                        publishProgress(-1, f);
                    }

                    /*Conversión*/
                    try {
                        // If cancel(true) interrupts this sleep, the exception is only printed and
                        // the process still starts; the read loop then ends at once because
                        // isCancelled is true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        /*Ejecuto el comando*/
                        Process process = Runtime.getRuntime().exec(command);
                        /*Proceso de salida de la consola*/
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        // This local shadows the task's log field, which is why the field is
                        // written below as this.log.
                        StringBuilder log = new StringBuilder();
                        String line;
                        int lineIndex = 1;
                        int totalTimeSet = 0;
                		/*Variables actualizar progressBar*/
                        float totalTime = 0;
                        while ((line = bufferedReader.readLine()) != null && !isCancelled()) {
                            /*Guardo todo*/
                            log.append(line + "\n");
                            if (lineIndex > 11)
                                this.log += "line " + (lineIndex - 11) + " " + line + "\n";

                            lastLine = line;
                            /*Obtener datos del tiempo*/
                            if (lineIndex > 12 && totalTimeSet == 0 && line.contains("Duration:")) {
                                String[] values = line.substring(12, 20).split(":");
                                totalTime = Integer.parseInt(values[0]) * 3600 + Integer.parseInt(values[1]) * 60 + Integer.parseInt(values[2]);
                                totalTimeSet = 1;
                            }
                            if (lineIndex > 25) {
                                /*Actualizo la barra de progreso cada 4 líneas */
                                if (lineIndex % 4 == 0) {
                                    try {
                                        if (line.contains("time=")) {
                                            // For "size=    1024kB time=00:01:02.50 bitrate=
                                            // 128.0kbits/s" the third field is "00:01:02.50
                                            // bitrate", whose first eight characters give 62
                                            // seconds; with 205 seconds total that is (62 / 205) *
                                            // 100 = 30.2, published as 30.
                                            String[] timeLine = line.split("=");
                                            String[] time = timeLine[2].substring(0, 8).split(":");
                                            float currentTime = Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
                                            int progress = (int) ((currentTime / totalTime) * 100);
                                            // A line whose pieces are not numbers, or that has
                                            // fewer than three "=" fields, is dropped by the
                                            // catches below.
                                            publishProgress(progress);
                                        }
                                    } catch (NumberFormatException e) {
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                    }
                                }
                            }
                            lineIndex++;
                        }
                        // Ends ffmpeg when the job was cancelled, and closes its streams.
                        process.destroy();
                    } catch (IOException e) {
                        // Raised when exec cannot start the binary, for example when it is missing
                        // or not executable; the "Error:" prefix makes onPostExecute and addResult
                        // treat the file as failed, and the loop goes on with the next file.
                        lastLine = "Error: " + e.getMessage();
                    }
                }
            }

            // Only the last file's outcome is returned; earlier files were reported through the -1
            // progress updates.
            return lastLine;
        }

        /**
         * AsyncTask calls this only when the task was not cancelled; a stopped job goes to
         * onCancelled and gets its UI reset in confirmStopJob.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            /*Actualizar la progressBar*/
            if (result.contains("Error") || result.contains("Invalid data") || result.contains("Invalid argument")) {
                progressBar.setProgress(0);
                progressText.setText("ERROR");
                progressText.setTextColor(getResources().getColor(R.color.rojoMaterial));
            } else {
                progressBar.setProgress(100);
                progressText.setText("100%\n" + getString(R.string.fin));
                progressText.setTextColor(getResources().getColor(R.color.verde));
            }
            /*Actualizar info del video*/
            addResult(files[files.length - 1], result);
            /*Cambio el botón de encode por el de empezar*/
            runStopButton.setText(getString(R.string.empezar));
            runStopButton.setTextColor(getResources().getColor(R.color.blanco));
            /*Activar los controles*/
            setOptionsEnabled(true);
            /*Indicador de que el botón dice "empezar"*/
            running = false;
            /*Recojo el log para el depurado*/
            debugLog = log;
            /*Activo el botón de archivo*/
            fileSelectorButton.setVisibility(View.VISIBLE);
            // notifyEnabled is read at this moment, so a change in settings during a job applies
            // to that job.
            if (notifyEnabled)
                showNotification();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            /*Actualizar barra de progreso y carátula si hay*/
            if (values[0] == -1) {
                // values[1] is the index of the file starting; with three files and index 1, the
                // header shows files[1] as "2/3" and the row added is for files[0].
                showVideoInfo(files[values[1]], values[1] + 1, files.length);
                progressBar.setProgress(0);
                progressText.setText("0%");
                addResult(files[values[1] - 1], previousLine);
            } else {
                progressBar.setProgress(values[0]);
                progressText.setText(values[0] + "%");
            }
        }

        /**
         * Shows the stop toast and restores inputFiles; a file stopped halfway gets no result row.
         */
        @Override
        protected void onCancelled() {
            showToast(getString(R.string.job_cancel));
            inputFiles = files;
            super.onCancelled();
        }
    }

    /*Muestra el nombre, carátula, tamaño y duración del video seleccionado*/
    private void showVideoInfo(String path, int currentVideo, int totalVideos) {

        /*Tamaño*/
        File videoFile = new File(path);
        // formatShortFileSize gives a rounded, localized size; a missing file has length 0.
        String size = Formatter.formatShortFileSize(VideoAmp3.this, videoFile.length());

        /*Sacar simplemente el nombre del fichero desde la ruta*/
        String[] filePathSplit = path.split("/");
        String fileName = filePathSplit[filePathSplit.length - 1];

		/*Duración*/
        String duration = "??:??";
        try {
            // MediaPlayer.create returns null when the file can't be opened, and the resulting
            // exception is swallowed, leaving "??:??".
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
            int videoDuration = mp.getDuration();
            mp.release();
            // Minutes are not wrapped at an hour: 205470 ms gives "03:25", and 3900000 ms gives
            // "65:00".
            duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(videoDuration),
                    TimeUnit.MILLISECONDS.toSeconds(videoDuration)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration)));
        } catch (Exception e) {
        }

        /*Establecer nuevos datos*/
        titleText.setText(fileName + "\n" + getString(R.string.size) + ": " + size + "  " + getString(R.string.duracion) + ": " + duration);
        countText.setText(getString(R.string.txt_video) + " " + currentVideo + "/" + totalVideos);

        /*Obtener una carátula*/
        try {
            // A null thumbnail, as for unreadable or non-video files, shows the invalid_video
            // image instead.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (thumb != null)
                thumbButton.setImageBitmap(thumb);
            else
                thumbButton.setImageResource(R.drawable.invalid_video);
        } catch (Exception e) {
            thumbButton.setImageResource(R.drawable.invalid_video);
        }

        /*Click en la carátula del video*/
        thumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Lanzar el reproductor*/
                Intent i = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                i.putExtra("ruta_video", path);
                startActivity(i);
            }
        });
    }

    private void savePreference(String key, int value) {
        // Writes to the same "config" file that prefs reads, and commit writes synchronously, so a
        // later prefs.getInt sees the value.
        SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    //Comprobar si está instalado ffmpeg
    private void checkFfmpegInstalled() {
        /*Obtener ruta y verificar*/
        String ffmpegBin = getFilesDir() + "/ffmpeg";
        /*Verifico si existe el archivo y la versión coincide y si no lo actualizo o instalo*/
        if (!new File(ffmpegBin).exists() || prefs.getInt("versionCode", 0) != 31) {
            // The marker is stored before the installer runs; the next launch reinstalls only when
            // the binary is missing or the stored code differs from the value written here.
            savePreference("versionCode", 31);
            // Runs asynchronously, so onCreate finishes before installation does.
            FfmpegInstaller ffmpegInstaller = new FfmpegInstaller(getApplicationContext());
            ffmpegInstaller.execute();
        }
    }

    /*Vacía la lista de videos*/
    private void clearList() {
        // All three lists are cleared together to keep them parallel, and a new adapter is set so
        // the emptied list is redrawn.
        videoPaths.clear();
        successFlags.clear();
        videoSizes.clear();
        VideoListAdapter customAdapter = new VideoListAdapter(VideoAmp3.this, videoPaths, videoSizes, successFlags);
        resultList.setAdapter(customAdapter);
    }

	/*Selector de videos*/

    private void selectVideo() {
        // The "NewExplorer" preference, default true, picks SelectVideo; either selector answers
        // through request code 0 in onActivityResult.
        Intent selectIntent = new Intent(VideoAmp3.this, prefs.getBoolean("NewExplorer", true) ? SelectVideo.class : FileSelectionActivity.class);
        startActivityForResult(selectIntent, 0);
    }

    /*Configurar los anuncios*/
    private void setupAds() {
        // This container is hidden when a conversion starts and shown again by setInputFiles.
        adContainer = findViewById(R.id.ad_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.id_banner));
        adContainer.addView(adView);
        // The request object is kept in adRequest; the second assignment below replaces this one,
        // and the listener in showAdThenSelectVideo reuses that later object.
        adRequest = new AdRequest.Builder().d();
        // The width passed on is the screen width in dp computed by getAdSize.
        adView.setAdSize(getAdSize());
        try {
            // Exceptions from the ad calls are swallowed so that they can't stop onCreate.
            adView.b(adRequest);
        } catch (Exception e) {
        }
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.f(getString(R.string.id_intersticial));
        adRequest = new AdRequest.Builder().d();
        try {
            interstitialAd.c(adRequest);
        } catch (Exception e) {
        }
    }

    /*Configurar el spinner de bitrate*/
    private void setupBitrateSpinner(String input[]) {
        // Rebuilt with the array handed in, so spinner positions line up with the array the
        // listener indexes.
        bitrateSpinner = findViewById(R.id.spinner_bitrate);
        ArrayAdapter<String> bitrateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, input);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /*Obtener el número de kb para el parametro ffmpeg*/
                if (position == 0) {
                    bitrateValue = 0;
                } else {
                    String bit;
                    // The mp2 list drops "60k", so position 3 means "96k" for mp2 but "60k"
                    // otherwise; the listener must index the same array the adapter shows.
                    if (outputType.equals("mp2"))
                        bit = mp2Bitrates[position];
                    else
                        bit = bitrates[position];
                    // "128k".split("k") gives ["128"], so bitrateValue becomes 128; position 0 is
                    // never parsed, so its localized label is harmless.
                    String[] bitSplit = bit.split("k");
                    bitrateValue = Integer.parseInt(bitSplit[0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*Configurar el spinner de frecuencia*/
    private void setupFreqSpinner(String input[]) {
        freqSpinner = findViewById(R.id.spinner_freq);
        ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, input);
        freqSpinner.setAdapter(freqAdapter);
        freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /*Obtener la frecuencia en Hz para el parametro ffmpeg*/
                if (position == 0) {
                    freqValue = 0;
                } else {
                    String freq;
                    // mp2 drops 8000 and 11025 Hz, so positions differ between the two arrays in
                    // the same way as the bitrate lists.
                    if (outputType.equals("mp2"))
                        freq = mp2Freqs[position];
                    else
                        freq = freqs[position];
                    // "44100 Hz".split(" ") gives "44100" as the first piece.
                    String[] freqSplit = freq.split(" ");
                    freqValue = Integer.parseInt(freqSplit[0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initViews() {
        // The lists are created before any handler can call addResult or clearList.
        videoPaths = new ArrayList<>();
        videoSizes = new ArrayList<>();
        successFlags = new ArrayList<>();
        resultList = findViewById(R.id.list_video_resumen);
        audioFilesLayout = findViewById(R.id.linear_audio_files);
        titleText = findViewById(R.id.tv_tit_video);
        countText = findViewById(R.id.tv_num_videos);
        helpText = findViewById(R.id.tv_ayuda);
        thumbButton = findViewById(R.id.ib_thumb);
        progressLayout = findViewById(R.id.rel_pb);
        runStopButton = findViewById(R.id.bt_run_stop);
        runStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With running false the button starts the prepared batch; otherwise it asks for
                // confirmation to stop.
                if (!running) {

                    /*En caso de pulsar el botón con varios videos hay que limpiar la lista anterior*/
                    if (videoPaths.size() > 0) {
                        clearList();
                    }

                    /*Poner el título del primer video por si no ha pulsado el play*/
                    if (!isCurrentFileShown())
                        showVideoInfo(inputFiles[0], 1, inputFiles.length);

                    /*Ocultar banner ad mob*/
                    adContainer.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                    audioFilesLayout.setVisibility(View.VISIBLE);
                    // Posting defers the scroll until the views made visible above have been laid
                    // out, so the scroll reaches the true bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    helpText.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    progressText.setText("0%");
                    progressText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    runStopButton.setText(getString(R.string.detener));
                    runStopButton.setTextColor(getResources().getColor(R.color.colorAccent));
                    running = true;
                    fileSelectorButton.setVisibility(View.GONE);
                    // Options stay locked during the job, since the task reads outputType,
                    // bitrateValue and freqValue while building commands.
                    setOptionsEnabled(false);
                    // A PENDING task from setInputFiles is reused; a FINISHED one, or one still
                    // RUNNING after a stop whose background thread hasn't ended yet, is replaced,
                    // because execute on it would throw.
                    if (convertTask.getStatus() == AsyncTask.Status.FINISHED || convertTask.getStatus() == AsyncTask.Status.RUNNING)
                        convertTask = new ConvertTask(inputFiles);
                    convertTask.execute();

                } else {
                    confirmStopJob();
                }
            }
        });
        fileSelectorButton = findViewById(R.id.file_selector);
        fileSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runtime storage permission applies only from Android 6.0 (API 23); older
                // versions have it at install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 5 makes onRequestPermissionsResult continue to the selector
                        // when the permission is granted.
                        requestStoragePermission(true);
                    } else {
                        showAdThenSelectVideo();
                    }
                } else {
                    showAdThenSelectVideo();
                }
            }
        });
        videoLayout = findViewById(R.id.rel_video);
        progressText = findViewById(R.id.tv_porcen);
        progressBar = findViewById(R.id.pb);
        bitrateLayout = findViewById(R.id.lin_bitrate);
        scrollView = findViewById(R.id.sv_video);
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        notifyEnabled = prefs.getBoolean(notifyKey, true);

        // The first entries are replaced by the localized label before the adapters are built, so
        // the spinners show it.
        freqs[0] = getString(R.string.igual);
        mp2Freqs[0] = getString(R.string.igual);
        bitrates[0] = getString(R.string.igual);
        mp2Bitrates[0] = getString(R.string.igual);

        /*BitRate*/
        bitrateSpinner = findViewById(R.id.spinner_bitrate);
        ArrayAdapter<String> bitrateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, bitrates);
        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /*Obtener el número de kb para el parametro ffmpeg*/
                if (position == 0) {
                    bitrateValue = 0;
                } else {
                    // This first listener always indexes bitrates, matching the initial mp3 type;
                    // choosing a type replaces the listener through setupBitrateSpinner.
                    String[] bitSplit = bitrates[position].split("k");
                    bitrateValue = Integer.parseInt(bitSplit[0]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*Tipos*/
        typeSpinner = findViewById(R.id.spinner_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, types);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /*Almaceno el tipo de salida*/
                outputType = types[position];

                /*Si es mp2 tengo que actualizar los spinners de bitrates y frecuencias*/
                if (outputType.equals("mp2")) {
                    // Both spinners are rebuilt on each type choice, so their adapters and
                    // listeners match the mp2 or the full arrays.
                    setupFreqSpinner(mp2Freqs);
                    setupBitrateSpinner(mp2Bitrates);
                } else {
                    setupFreqSpinner(freqs);
                    setupBitrateSpinner(bitrates);
                }
                /*Si se pasa a wav desactivar el bitrate*/
                bitrateSpinner.setEnabled(true);
                bitrateLayout.setEnabled(true);
                if (outputType.equals("wav")) {
                    // Position 0 sets bitrateValue to 0, so wav commands get no "-ab".
                    bitrateSpinner.setSelection(0);
                    bitrateSpinner.setEnabled(false);
                    bitrateLayout.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*Frecuencia*/
        setupFreqSpinner(freqs);
    }

    /*Devuelve true si el nombre del video mostrado coincide en nombre con el de inputFile[0] o true si es nulo (indica que no se convierte nada)*/
    private boolean isCurrentFileShown() {
        if (inputFiles != null) {
            // The title's first line holds the file name, as written by showVideoInfo; the name is
            // compared with the last path part of inputFiles[0].
            String currentTitle = titleText.getText().toString().split("\n")[0];
            String file[] = inputFiles[0].split("/");
            if (currentTitle.equals(file[file.length - 1])) {
                return true;
            } else {
                return false;
            }
        } else {
            // With no batch there is nothing to show, so true keeps the run button from calling
            // showVideoInfo.
            return true;
        }
    }

    /*Mostrar notificación al finalizar todo*/
    private void showNotification() {

        NotificationCompat.Builder notif;
        // Below Lollipop the launcher icon is used; from Lollipop on, a separate notification icon
        // and the accent color are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            notif = new NotificationCompat.Builder(this);
            notif.setSmallIcon(R.mipmap.ic_launcher);
            notif.setContentTitle("Video a MP3");
            notif.setContentText("Codificación finalizada");
            notif.setAutoCancel(true);
        } else {
            notif = new NotificationCompat.Builder(this);
            notif.setSmallIcon(R.drawable.ic_notif);
            notif.setContentTitle("Video a MP3");
            notif.setContentText("Codificación finalizada");
            notif.setAutoCancel(true);
            notif.setColor(getResources().getColor(R.color.colorAccent));
        }
        // Sound is off unless the notificar_sonido preference is true.
        if (prefs.getBoolean(notifySoundKey, false)) {
            notif.setDefaults(Notification.DEFAULT_SOUND);
        }
        // For intent-started batches no content intent is set, so tapping the notification only
        // dismisses it; the flag is cleared for the next job.
        if (!fromIntent) {
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, VideoAmp3.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notif.setContentIntent(pi);
        } else {
            fromIntent = false;
        }
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one.
        mNM.notify(1, notif.build());
    }

    /*Aquí llegan los videos seleccionados*/
    private void setInputFiles(String files[]) {

        /*Si hay trabajo anterior lo elimino*/
        if (inputFiles != null)
            inputFiles = null;

        /*Ocultar lista resultados*/
        adContainer.setVisibility(View.VISIBLE);
        // Results from an earlier batch are hidden until the next start shows the list again.
        resultList.setVisibility(View.GONE);
        audioFilesLayout.setVisibility(View.GONE);

        /*Mostrar datos audio*/
        videoLayout.setVisibility(View.VISIBLE);
        helpText.setVisibility(View.INVISIBLE);
        runStopButton.setEnabled(true);
        setOptionsEnabled(true);
        progressBar.setProgress(0);
        progressLayout.setVisibility(View.INVISIBLE);
        inputFiles = files;
        // A fresh PENDING task per selection lets the run button execute it directly.
        convertTask = new ConvertTask(files);
        // The header starts on the first file; files must hold at least one path here.
        showVideoInfo(files[0], 1, files.length);
    }

    /*Notificar al sistema el nuevo archivo para que se muestre sin reiniciar*/
    private void scanMediaFile(File file) {
        // The broadcast asks the media scanner to index the new file so other apps see it without
        // a rescan.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanFileIntent.setData(uri);
        sendBroadcast(scanFileIntent);
    }

    /*Para mostrar primero el anuncio y luego llamar al explorador de video, comprobar cada 3 veces*/
    private void showAdThenSelectVideo() {
        // adCounter starts at 2, so the ad branch is tried on the second call and then on every
        // third call after it (counter values 3, 6, 9, ...).
        boolean adWasShown = false;
        if (adCounter % 3 == 0) {
            if (interstitialAd != null) {
                // The listener set here calls selectVideo itself, which is why selectVideo is
                // skipped below when adWasShown is true.
                interstitialAd.d(new AdListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void A() {
                        super.A();
                        interstitialAd.c(adRequest);
                        selectVideo();
                    }
                });
                if (interstitialAd.b()) {
                    interstitialAd.i();
                    adWasShown = true;
                }
            }
        }
        // Outside the ad branch, or when it sets nothing, the selector opens right away.
        if (!adWasShown)
            selectVideo();
        // The counter advances on every call, whether or not the ad branch ran.
        adCounter++;
    }

    /*Permiso de almacenamiento*/
    private void requestStoragePermission(boolean toPickVideos) {
        // Code 5 resumes video picking and code 6 opens AudiosComprimidos, both in
        // onRequestPermissionsResult.
        if (toPickVideos)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
    }

    /*Elimina el fichero si existe*/
    private void deleteIfExists(String path) {
        File f = new File(path);
        if (f.exists()) {
            // The boolean result of delete is ignored.
            f.delete();
        }
    }

    /*Tamaño del banner de admob*/
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density give dp: 1080 px at density 3.0 gives an ad width of 360.
        int adWidth = (int) (widthPixels / density);

        // Return the ad size for that width.
        return AdSize.a(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_amp3);

        // getScreenOrientation returns 0 when the rotation and the configuration disagree, meaning
        // the device's natural orientation is landscape; such devices are locked to landscape and
        // all others to portrait.
        int currentOrientation = getScreenOrientation();
        if (currentOrientation == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*Barra de acción*/
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        /*Obtener datos del sistema para el log*/
        String manufacturer = " Disp: " + Build.MANUFACTURER;
        String model = Build.MODEL;
        String android = " Android " + Build.VERSION.RELEASE;
        // Example result: "arm64-v8a -  Disp: <maker> <model> Android <release>"; it heads every
        // job log.
        systemInfo = System.getProperty("os.arch") + " - " + manufacturer + " " + model + android;

        /*Avisar si el dispositivo es armv6 o x86*/
        if (System.getProperty("os.arch").contains("armv6") || System.getProperty("os.arch").contains("86")) {
            // Shown for any architecture string containing "armv6" or "86", which covers both x86
            // and x86_64.
            showWarningDialog(getString(R.string.tlf_incompatible), getString(R.string.tit_incompatible));
        }

        /*Configurar anuncios*/
        setupAds();

        /*Inicializar vistas*/
        initViews();

        /*Ffmpeg deberá estar en la carpeta de la aplicación y con permisos de ejecución
         *En caso de no estarlo se instala o se actualiza si ha cambiado la versión*/
        checkFfmpegInstalled();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Without the storage permission the menu item only requests it (code 6); the activity
            // then opens from onRequestPermissionsResult.
            case R.id.id_audios:
                Intent audiosActivity;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission(false);
                        return true;
                    } else {
                        audiosActivity = new Intent(VideoAmp3.this, AudiosComprimidos.class);
                    }
                } else {
                    audiosActivity = new Intent(VideoAmp3.this, AudiosComprimidos.class);
                }
                startActivity(audiosActivity);
                return true;
            case R.id.id_settings:
                Intent settingsActivity = new Intent(VideoAmp3.this, Settings.class);
                // Request code 2 makes onActivityResult reread the notification preference.
                startActivityForResult(settingsActivity, 2);
                return true;
            case R.id.id_compartir:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.descarga) + " " + getString(R.string.app_name) + ": " + getString(R.string.url_market));
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                return true;
            case R.id.id_about:
                Intent aboutActivity = new Intent(getApplicationContext(), About.class);
                startActivity(aboutActivity);
                return true;
            case R.id.id_debug:
                Intent i = new Intent(getApplicationContext(), DebugActivity.class);
                // A log longer than 50000 characters is cut to its first 10000 and last 5000
                // characters with a marker between; the shortened text replaces debugLog, so the
                // error dialog also sends it.
                if (debugLog != null && debugLog.length() > 50000) {
                    String start = debugLog.substring(0, 10000);
                    String end = debugLog.substring(debugLog.length() - 5000, debugLog.length());
                    debugLog = start + "\n...\n...\n" + end;
                }
                i.putExtra("txt_debug", debugLog);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // A single permission is requested, so exactly one result is expected; a denial,
                // or the empty result of an interrupted request, falls through to the warning
                // dialog.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAdThenSelectVideo();
                    return;
                }
                break;
            }
            case 6: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent audiosActivity = new Intent(VideoAmp3.this, AudiosComprimidos.class);
                    startActivity(audiosActivity);
                    return;
                }
                break;
            }
            default:
                // Unknown request codes return without the warning dialog.
                return;
        }
        showWarningDialog(getString(R.string.activar_permiso), getString(R.string.permisos_necesarios));
    }

    @Override
    public void onBackPressed() {
        // While a job runs, back sends the task to the background instead of finishing, so the
        // conversion goes on.
        if (running) {
            moveTaskToBack(true);
        } else {
            confirmExit();
        }
    }

    /*Método llamado cuando el usuario vuelve de otro activity*/
    @Override
    protected void onResume() {
        super.onResume();
        boolean intentStarted = false;
        File inputVideoFile = null;
        /*comprobamos si ha sido iniciado este activity por un intent*/
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // ACTION_SEND carries the video in EXTRA_STREAM. ACTION_VIEW carries it in the data
            // Uri. getVideoPath turns the Uri into the video's file path.
            Bundle extras = getIntent().getExtras();
            // The extra is read as a Uri; a share without EXTRA_STREAM would leave it null.
            Uri receivedVideo = (Uri) extras.get(Intent.EXTRA_STREAM);
            inputVideoFile = new File(getVideoPath(receivedVideo));
            intentStarted = true;
        }
        /*comprobamos si ha sido iniciado este activity para abrir un video*/
        else if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uriVideoUri = getIntent().getData();
            String receivedVideo = getVideoPath(uriVideoUri);
            inputVideoFile = new File(receivedVideo);
            intentStarted = true;

        }
        if (intentStarted) {
            // A new intent replaces the batch only when there is none or its path differs from
            // inputFiles[0], so returning to a running screen with the same file doesn't reset it.
            if (inputFiles == null) {
                String files[] = {inputVideoFile.getAbsolutePath()};
                fromIntent = true;
                setInputFiles(files);
            } else {
                String name = inputVideoFile.getPath();
                if (!name.equals(inputFiles[0])) {
                    String files[] = {inputVideoFile.getAbsolutePath()};
                    fromIntent = true;
                    setInputFiles(files);
                }
            }
            // Replacing the intent clears its action, so later onResume calls, for example after
            // returning from the player, don't handle the same file again.
            setIntent(new Intent());
        }
    }

    /*Ruta del archivo de un video recibido; una Uri content:// de la galería se busca en su proveedor*/
    private String getVideoPath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                    return cursor.getString(0);
            } catch (Exception e) {
            }
        }
        return uri.getPath();
    }

    /*Añadir resultado al listview y esperar al siguiente*/
    public void addResult(String in, String lastLine) {

        /*Obtener la ruta sustituyendo la extensión*/
        String[] pathParts = in.split("/");
        // The output name is built the same way as in ConvertTask, so this path matches the file
        // ffmpeg wrote.
        String out = outputDir + "/" + pathParts[pathParts.length - 1];
        String outWithoutExt = out.replaceFirst("(?<=\\.)[^./]*$", "");
        String outDef = outWithoutExt + outputType;

        /*Insertar en el ArrayList el nombre del video*/
        videoPaths.add(0, outDef);

        /*Tamaño y éxito de codificación*/
        if (lastLine.contains("Error") || lastLine.contains("Invalid data") || lastLine.contains("not contain any stream")) {
            // A failed file gets "0 MB" and any partial output is deleted.
            successFlags.add(0, false);
            videoSizes.add(0, "0 MB");
            deleteIfExists(outDef);
        } else {
            /*Tamaño del archivo*/
            File videoFile = new File(outDef);
            String size = Formatter.formatShortFileSize(VideoAmp3.this, videoFile.length());
            videoSizes.add(0, size);
            /*Comprobar si el archivo es de más de 0 bytes*/
            if (videoFile.length() > 0) {
                successFlags.add(0, true);
                /*Actualizar media para que aparezca sin reiniciar*/
                scanMediaFile(videoFile);
            } else {
                /*Si existe el archivo borrarlo*/
                if (new File(outDef).exists()) {
                    deleteIfExists(outDef);
                }
                successFlags.add(0, false);
            }
        }

        // A new adapter over the same lists is set on each result, which redraws the whole list.
        VideoListAdapter customAdapter = new VideoListAdapter(VideoAmp3.this, videoPaths, videoSizes, successFlags);
        resultList.setAdapter(customAdapter);

        /*Click sobre Item*/
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Row positions match list indices because every result is inserted at index 0 in
                // all three lists together.
                if (successFlags.get(position)) {
                    TextView audioPathTextview = view.findViewById(R.id.tv_nombre_video);
                    // The path is taken from the row's text view, as the adapter shows it.
                    String path = audioPathTextview.getText().toString();
                    // mp3 outputs get a dialog that also offers the tag editor; other types open
                    // the player directly.
                    if (videoPaths.get(position).toLowerCase().endsWith(".mp3")) {
                        /*Mostrar dialogo con opción de editar las etiquetas*/
                        showAudioDialog(path);
                    } else {
                        Intent playerIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                        playerIntent.putExtra("ruta_audio", path);
                        startActivity(playerIntent);
                    }
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /*Responder a eventos de otros activity*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*Videos seleccionados*/
        if (requestCode == 0) {
            // The selector returns the chosen paths in the "upload" extra.
            if (resultCode == RESULT_OK) {
                // A batch from the selector is not intent-started, so its notification gets a
                // content intent again.
                fromIntent = false;
                setInputFiles(data.getStringArrayExtra("upload"));
            }
        }

        /*Activar o desactivar notificaciones*/
        if (requestCode == 2) {
            notifyEnabled = prefs.getBoolean(notifyKey, true);
        }
    }

    /*Activar o desactivar las opciones de conversión*/
    public void setOptionsEnabled(boolean enabled) {
        // For wav the bitrate spinner stays disabled, whatever is passed.
        if (!outputType.equals("wav"))
            bitrateSpinner.setEnabled(enabled);
        freqSpinner.setEnabled(enabled);
        typeSpinner.setEnabled(enabled);
    }

    /*Mostrar un Toast con nuestro estilo*/
    public void showToast(String text) {
        try {
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // If the default toast view is not a LinearLayout, or is null as on newer Android
            // versions, the exception drops to the catch and a plain toast is shown.
            LinearLayout toastLayout = (LinearLayout) toast.getView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
            } else {
                toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
            }
            if (toastLayout.getChildCount() > 0) {
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setGravity(Gravity.CENTER);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    /*Dialogo confirmación parar trabajo*/
    @SuppressWarnings("deprecation")
    public void confirmStopJob() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoAmp3.this);
        alertDialogBuilder.setMessage(R.string.detener_trabajo);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The UI is reset here because a cancelled AsyncTask never reaches onPostExecute.
                running = false;
                runStopButton.setText(getString(R.string.empezar));
                runStopButton.setTextColor(getResources().getColor(R.color.blanco));
                // cancel(true) interrupts the worker; doInBackground notices isCancelled between
                // stderr lines, destroys ffmpeg, and starts no further file.
                convertTask.cancel(true);
                progressBar.setProgress(0);
                progressLayout.setVisibility(View.INVISIBLE);
                fileSelectorButton.setVisibility(View.VISIBLE);
                setOptionsEnabled(true);
                progressText.setText("0%");
                progressText.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.detener_codificacion));
        alertDialog.setIcon(R.drawable.ico_warning);
        alertDialog.show();
    }

    /*Dialogo de advertencia con un mensaje*/
    public void showWarningDialog(String text, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(title);
        alertDialog.setIcon(R.drawable.ico_warning);
        alertDialog.show();
    }

    /*Dialogo de error*/
    public void showErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.msg_err_audio));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.debug), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), DebugActivity.class);
                // The extra marks that the debug screen was opened from this error dialog.
                i.putExtra("txt_debug", debugLog);
                i.putExtra("dialog_error", true);
                startActivity(i);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.err_conversion));
        alertDialog.setIcon(R.drawable.ico_warning);
        alertDialog.show();
    }

    /*Dialogo con opciones*/
    public void showAudioDialog(final String audioPath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoAmp3.this);
        alertDialogBuilder.setCancelable(true);
        // Both buttons pass the same output path as the "ruta_audio" extra.
        alertDialogBuilder.setPositiveButton(getString(R.string.edit_id3_tag), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), Id3TagEditor.class);
                i.putExtra("ruta_audio", audioPath);
                startActivity(i);
            }

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent playerIntent = new Intent(getApplicationContext(), PlayerActivity.class);
                playerIntent.putExtra("ruta_audio", audioPath);
                startActivity(playerIntent);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("MP3");
        alertDialog.setIcon(R.drawable.ico_mp3);
        alertDialog.show();
    }

    /*Confirmar salir*/
    public void confirmExit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoAmp3.this);
        alertDialogBuilder.setMessage(R.string.seguro);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish runs only after confirmation; back reaches here only when no job is
                // running.
                finish();
            }

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.salir));
        alertDialog.setIcon(R.drawable.ico_warning);
        alertDialog.show();
    }

    // Método para averiguar el tipo de pantalla
    public int getScreenOrientation() {
        // Obtener las dimensiones de la pantalla
        WindowManager display = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Obtener la configuración del dispositivo
        Configuration config = this.getResources().getConfiguration();
        // Obtener rotación de la pantalla
        int rotation = display.getDefaultDisplay().getRotation();
        // Determinar la rotación del dispositivo
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            // Rotation 0 or 180 together with a landscape configuration, or 90 or 270 with a
            // portrait one, means a natural-landscape device, reported as 0.
            return 0;
        } else {
            // All other combinations, such as an upright phone at rotation 0 in portrait, give 1,
            // which onCreate turns into a portrait lock.
            return 1;
        }
    }

}
