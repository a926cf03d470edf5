/*
 * Shows three switches bound to boolean keys of the private "config" preferences. Each switch
 * starts from its stored value, or from a default, and writes back on every change.
 */
package es.com.brarivex.videoamp3;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

/**
 * Three switches over the "config" preferences that the rest of the app reads. Each change is
 * stored at once.
 */
public class Settings extends AppCompatActivity {

    private SharedPreferences prefs;

    // Muestra el valor guardado y guarda cada cambio
    private void bindSwitch(int id, final String key, boolean defaultValue) {
        SwitchCompat sw = findViewById(id);
        // The stored value is set before the listener is attached, so showing it does not write it
        // again.
        sw.setChecked(prefs.getBoolean(key, defaultValue));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the value is stored before this callback
                // returns.
                prefs.edit().putBoolean(key, isChecked).commit();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.ajustes));
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        // This must be assigned before the bindSwitch calls below, which read it.
        prefs = getSharedPreferences("config", MODE_PRIVATE);
        // Defaults used when nothing is stored yet: notifications on, sound off, new explorer on.
        bindSwitch(R.id.sw_notificar, "notificar", true);
        bindSwitch(R.id.sw_notificar_sonido, "notificar_sonido", false);
        bindSwitch(R.id.sw_new_explorer, "NewExplorer", true);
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
