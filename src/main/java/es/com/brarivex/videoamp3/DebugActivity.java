/*
 * Shows a log text passed in the starting Intent and lets the user send it to the server named by
 * url_log. onCreate reads the text and a flag saying the screen came from an error dialog, shows
 * the text and wires the send button. A click, when hasConnection finds a connected network, adds
 * a header to the log and hands it to SendLogTask, which POSTs it off the UI thread. showToast
 * then reports success or the missing connection, and after a send the button is disabled.
 */
package es.com.brarivex.videoamp3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DebugActivity extends AppCompatActivity {


    /**
     * Null when the starting Intent has no txt_debug extra; rewritten with HTML line breaks on
     * each send attempt.
     */
    String logText = "";

    /**
     * True when the starter passed dialog_error as true; adds a marker to the sent header.
     */
    private boolean openedFromDialog;

    // Envía el log en UTF-8 al servidor de url_log
    private class SendLogTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Runs on the background thread; the URL comes from the url_log string resource,
                // and each send opens a new connection.
                HttpURLConnection connection = (HttpURLConnection) new URL(getString(R.string.url_log)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body is HTML-formatted, so the content type says HTML, with a charset that
                // matches the UTF-8 bytes written below.
                connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params[0].getBytes("UTF-8"));
                out.close();
                // Waits for the server's reply so the request completes before disconnecting; the
                // code itself is ignored.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // Network and server errors are only logged, because the thank-you toast is shown
                // as soon as the task starts, without waiting for it.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A new task is made on every call, since an AsyncTask instance can run only once.
     */
    private void sendLog(String log) {
        SendLogTask sendLogTask = new SendLogTask();
        sendLogTask.execute(log);
    }

    // Para revisar si hay conexión de Red
    public static boolean hasConnection(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty array leaves the result false.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connected = false;
        // Any entry of getAllNetworkInfo() that is CONNECTED gives true.
        for (int i = 0; i < netInfo.length; i++) {
            // Simple way of checking whether mobile network or WiFi is connected
            if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                // No break, so scanning continues, but once the result is true it stays true.
                connected = true;
            }
        }
        return connected;
    }

    // Para mostrar el texto de los toast
    public void showToast(String msg) {

        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 0);

        // Borde de los toast
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // A toast without a view of its own is shown as it is.
        if (toastLayout == null) {
            toast.show();
            return;
        }
        // setBackground exists from API 16; older versions use setBackgroundDrawable with the same
        // drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
        else
            toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
        if (toastLayout.getChildCount() > 0) {
            TextView tv1 = (TextView)toastLayout.getChildAt(0);
            tv1.setGravity(Gravity.CENTER);
        }

        // Repeats the centre gravity, so the styling leaves the position unchanged.
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle("Log");
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        final SharedPreferences prefs = getSharedPreferences("config", Context.MODE_PRIVATE);

        // Obtenemos el texto
        Intent i = getIntent();
        // getStringExtra gives null when the extra is absent; the TextView then shows nothing, and
        // the send button is hidden at the end of onCreate.
        logText = i.getStringExtra("txt_debug");
        openedFromDialog = i.getBooleanExtra("dialog_error", false);

        ScrollView sv_debug = findViewById(R.id.sv_debug);
        sv_debug.setVisibility(View.VISIBLE);
        // Moves the log view above its siblings in the same parent so they do not cover it.
        sv_debug.bringToFront();
        // Mostramos el texto
        TextView tv_debug = findViewById(R.id.tv_debug);
        tv_debug.setText(logText);

        final Button bt_enviar_log = findViewById(R.id.bt_enviar_log);
        bt_enviar_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Se cambian los saltos de línea por el tag de saltos de línea de HTML
                logText = logText.replaceAll("\n", "<br>");

                // The header holds, in order, a red bold version tag, the market string, the
                // locale's country, New or Old from the NewExplorer preference (which defaults to
                // New) and, only when openedFromDialog, a dialog marker, followed by a <br> and
                // the log. For country ES and the default preference the header reads "... ---
                // Pais: ES --- File Manager: New<br>".
                if (hasConnection(getApplicationContext())) {

                    // Se envía el log
                    sendLog("<font color=red><b> v.1.75</b></font> --- " + getString(R.string.market) +
                            " --- Pais: " + Locale.getDefault().getCountry() +
                            " --- File Manager: " + (prefs.getBoolean("NewExplorer", true) ? "New" : "Old") +
                            (openedFromDialog ? " --- <font color=red><b>ES DialogErrorAudio</b></font> --- " : "") +
                            "<br>" + logText);

                    // Se informa de que se ha enviado el log
                    showToast(getString(R.string.txt_gracias));

                    // Se deshabilita el botón
                    AppCompatButton bt = (AppCompatButton) view;
                    // Disabling prevents a second send of the same log from this screen.
                    bt.setEnabled(false);

                    // The enbled_false_gris tint marks the disabled state visually.
                    bt.setSupportBackgroundTintList(getResources().getColorStateList(R.color.enbled_false_gris));

                } else
                    showToast(getString(R.string.txt_no_conexion));
            }
        });

        // Si se debe ocultar el botón de enviar log
        if (logText == null)
            bt_enviar_log.setVisibility(View.INVISIBLE);
    }

    // Cuando se presiona el botón para regresar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen; any other item falls through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
