package es.com.brarivex.videoamp3;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;

/**
 * Edits title, artist and album of the ID3 tag of the mp3 in extra "ruta_audio" and writes them
 * back into that file.
 */
public class Id3TagEditor extends AppCompatActivity {

    private String audioPath;
    private Mp3File mp3File;
    private ID3v2 tag;
    private EditText titleText, artistText, albumText;

    // Guarda la etiqueta en un archivo temporal que después sustituye al original
    private void saveTag() {
        // Los setters no escriben un texto vacío: se quita antes el marco para que un campo vaciado quede vacío
        tag.clearFrameSet(AbstractID3v2Tag.ID_TITLE);
        tag.clearFrameSet(AbstractID3v2Tag.ID_ARTIST);
        tag.clearFrameSet(AbstractID3v2Tag.ID_ALBUM);
        tag.setTitle(titleText.getText().toString());
        tag.setArtist(artistText.getText().toString());
        tag.setAlbum(albumText.getText().toString());
        mp3File.setId3v2Tag(tag);
        File temp = new File(audioPath + ".tmp");
        try {
            mp3File.save(temp.getAbsolutePath());
            if (!temp.renameTo(new File(audioPath))) throw new Exception("rename " + temp);
        } catch (Exception e) {
            temp.delete();
            Toast.makeText(getApplicationContext(), getString(R.string.err_id3), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id3_tag_editor);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.edit_id3_tag));
        try { getSupportActionBar().setDisplayHomeAsUpEnabled(true); } catch (Exception e) { e.printStackTrace(); }

        Intent i = getIntent();
        audioPath = i.getStringExtra("ruta_audio");
        try {
            mp3File = new Mp3File(audioPath);
        } catch (Exception e) {
            // No es un mp3 que se pueda leer
            Toast.makeText(getApplicationContext(), getString(R.string.err_id3), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();

        titleText = findViewById(R.id.et_titulo);
        artistText = findViewById(R.id.et_artista);
        albumText = findViewById(R.id.et_album);
        titleText.setText(tag.getTitle());
        artistText.setText(tag.getArtist());
        albumText.setText(tag.getAlbum());

        Button saveButton = findViewById(R.id.bt_guardar);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTag();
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
