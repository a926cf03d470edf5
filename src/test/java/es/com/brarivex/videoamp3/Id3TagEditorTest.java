/*
 * Tests the ID3 tag editor, opened for the first listed audio through `AudiosComprimidosTest`'s
 * list and row menu. Saving writes title, artist and album into the MP3's ID3v2 tag and closes the
 * editor. The audio frame count stays the same and no ".tmp" file is left beside the MP3.
 * Reopening shows the saved values, and clearing a field removes that tag value. A file that is
 * not an MP3 gives an error toast, closes the editor and keeps its bytes unchanged.
 */
package es.com.brarivex.videoamp3;

import static es.com.brarivex.videoamp3.AudiosComprimidosTest.audioDir;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Id3TagEditorTest {

    /** Opens the editor for the first listed audio through its row's ID3 menu item. */
    private static Id3TagEditor openEditor() throws Exception {
        AudiosComprimidos audios = AudiosComprimidosTest.openAudios();
        AudiosComprimidosTest.pick(audios, 0, R.id.menu_id3);
        return Robolectric.buildActivity(Id3TagEditor.class, shadowOf(audios).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savesTitleArtistAndAlbumIntoTheMp3KeepingItsAudioAndEmptiesAClearedField() throws Exception {
        File mp3 = TestMedia.mp3(new File(audioDir(), "song.mp3"), 2);
        // Counts the frames before editing so the save can be shown to keep the audio intact.
        int frames = new Mp3File(mp3.getPath()).getFrameCount();
        Id3TagEditor editor = openEditor();

        ((EditText) editor.findViewById(R.id.et_titulo)).setText("Título");
        ((EditText) editor.findViewById(R.id.et_artista)).setText("Artista");
        ((EditText) editor.findViewById(R.id.et_album)).setText("Álbum");
        editor.findViewById(R.id.bt_guardar).performClick();

        assertTrue(editor.isFinishing());
        Mp3File saved = new Mp3File(mp3.getPath());
        assertEquals("Título", saved.getId3v2Tag().getTitle());
        assertEquals("Artista", saved.getId3v2Tag().getArtist());
        assertEquals("Álbum", saved.getId3v2Tag().getAlbum());
        assertTrue(frames > 0);
        assertEquals(frames, saved.getFrameCount());
        // Saving goes through a ".tmp" file next to the MP3, which must be gone afterwards.
        assertFalse(new File(mp3.getPath() + ".tmp").exists());

        // Reopening reads the saved album back into its field. Saving it cleared leaves the album
        // null but keeps the title.
        editor = openEditor();
        assertEquals("Álbum", ((EditText) editor.findViewById(R.id.et_album)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_album)).setText("");
        editor.findViewById(R.id.bt_guardar).performClick();
        saved = new Mp3File(mp3.getPath());
        assertEquals("Título", saved.getId3v2Tag().getTitle());
        assertNull(saved.getId3v2Tag().getAlbum());
    }

    @Test
    public void fileThatIsNotAnMp3ShowsErrorClosesAndStaysUnchanged() throws Exception {
        // Text content under an ".mp3" name makes the editor fail to read it.
        File fake = Files.write(new File(audioDir(), "x.mp3").toPath(), "not audio".getBytes()).toFile();
        Id3TagEditor editor = openEditor();

        assertEquals(editor.getString(R.string.err_id3), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        // The failed open writes nothing, so the file still holds its original text.
        assertEquals("not audio", new String(Files.readAllBytes(fake.toPath())));
    }
}
