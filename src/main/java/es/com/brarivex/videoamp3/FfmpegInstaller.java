/*
 * Copies the bundled "ffmpeg" asset into the app's private files directory on a background thread,
 * then marks the copy executable. Data flows from the asset stream through a 4 KB buffer into the
 * output file. Both streams are closed before the execute bit is set, and the bit is set only if
 * the file exists. On any IOException, whatever was opened is closed and the partial file is
 * deleted. Both paths return null.
 */
package es.com.brarivex.videoamp3;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FfmpegInstaller extends AsyncTask<Void, Integer, Void> {
    Context context;

    public FfmpegInstaller(Context c) {
        this.context = c;
    }
    @Override
    protected Void doInBackground(Void... params) {
        /*Copiar ffmpeg a la memoria del dispositivo y hacerlo ejecutable*/
        InputStream isFfmpeg = null;
        FileOutputStream fosFfmpeg = null;
        try {
            isFfmpeg = context.getAssets().open("ffmpeg");
            fosFfmpeg = new FileOutputStream(new File(context.getFilesDir(), "ffmpeg"));

            byte[] buffer = new byte[4096];
            while (true) {
                // read returns -1 at end of stream, and each write uses bufferLength, so the last
                // short chunk is written without the unused tail of the buffer.
                int bufferLength = isFfmpeg.read(buffer);
                if (-1 == bufferLength) break;
                fosFfmpeg.write(buffer, 0, bufferLength);
            }

            try {
                fosFfmpeg.close();
            } catch (IOException e) { }

            if (isFfmpeg != null) {
                try {
                    isFfmpeg.close();
                } catch (IOException e) { }
            }
            File fileFfmpeg = new File(context.getFilesDir() + "/ffmpeg");
            if (fileFfmpeg.exists()) fileFfmpeg.setExecutable(true);

            return null;
        } catch (IOException e) {
            try { if (isFfmpeg != null) isFfmpeg.close(); } catch (IOException ignored) { }
            try { if (fosFfmpeg != null) fosFfmpeg.close(); } catch (IOException ignored) { }
            // A partial copy is removed, so the next start finds ffmpeg missing and installs it
            // again.
            new File(context.getFilesDir(), "ffmpeg").delete();
            return null;
        }
    }
}
