/*
 * Robolectric tests of the compressed audios screen, opened from the main menu with storage
 * permission granted. The helpers empty the app's audio folder, write files whose content is their
 * own name and whose modified time is set in minutes, wait for the list to load, and drive a row's
 * popup menu and the alert dialogs. The tests cover which files are listed, the four sort orders
 * and the "sort" value saved for each, the empty state, the open, share and tag actions, and
 * rename and delete.
 */
package es.com.brarivex.videoamp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The tall h800dp screen lets every row of these small lists be laid out, which row() needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AudiosComprimidosTest {

    /** The app's audio folder, emptied. External storage keeps one path for the whole run, as on a phone. */
    static File audioDir() {
        // External storage is set to the folder's parent, so the root dir sits directly inside it.
        File dir = new File(AudiosComprimidos.getRootDir());
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        dir.mkdirs();
        // Only files are removed; delete fails on a subfolder that still holds files.
        for (File f : dir.listFiles()) f.delete();
        return dir;
    }

    static File file(File dir, String name, int minute) throws Exception {
        // The content is the file's own name, so after a rename its bytes still tell which file it
        // was.
        File f = Files.write(new File(dir, name).toPath(), name.getBytes()).toFile();
        // Minutes order the files by date: minute 3 lands 180000 ms after the base, minute 1 lands
        // 60000 ms after it.
        f.setLastModified(1_600_000_000_000L + minute * 60_000L);
        return f;
    }

    /** Opens the audios screen from the main menu and waits for its list. */
    static AudiosComprimidos openAudios() throws Exception {
        // Granted first, so the screen opens without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.id_audios);
        AudiosComprimidos a = Robolectric.buildActivity(AudiosComprimidos.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitLoaded(a);
        return a;
    }

    static void waitLoaded(Activity a) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about ten seconds. Idling the main looper lets results
        // posted by the load run before the loading view is checked.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (a.findViewById(R.id.rel_loading).getVisibility() != View.VISIBLE) return;
            Thread.sleep(20);
        }
        fail("list never loaded");
    }

    static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which makes
        // this line throw.
        return ((RecyclerView) a.findViewById(R.id.rv_audio_comprimidos)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String names(Activity a) {
        String s = "";
        for (int i = 0; i < ((RecyclerView) a.findViewById(R.id.rv_audio_comprimidos)).getAdapter().getItemCount(); i++)
            s += ((TextView) row(a, i).findViewById(R.id.tv_titulo)).getText() + " ";
        return s.trim();
    }

    /** Opens a row's dots menu and picks an item in the popup list it shows. */
    static void pick(Activity a, int position, int itemId) {
        row(a, position).findViewById(R.id.ib_menu).performClick();
        // The popup opens in its own window, taken here as the last window added.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        // The popup list's items are the MenuItems themselves, matched by id.
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // Searches depth-first: the first matching view wins, and null means none matched.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The device's media index, which the app cleans after deleting an audio and asks for a shared video's file. */
    public static class MediaIndex extends ContentProvider {
        static String file;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(p);
            // Returns one row holding file; MatrixCursor.addRow needs the projection to have
            // exactly one column.
            cursor.addRow(new Object[]{file});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsOnlyAudiosInStoredOrderAndSortButtonsFlipAndPersist() throws Exception {
        File dir = audioDir();
        file(dir, "a.mp3", 3);
        file(dir, "b.wav", 1);
        file(dir, "c.aac", 4);
        file(dir, "d.mp2", 2);
        file(dir, "notes.txt", 5);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
        // Sort 2 is newest first, so minutes 4, 3, 2, 1 give c, a, d, b; notes.txt is never
        // listed.
        prefs.edit().putInt("sort", 2).commit();

        AudiosComprimidos a = openAudios();
        assertEquals("c.aac a.mp3 d.mp2 b.wav", names(a));

        // Name twice, then date twice: sorts 0 to 3 are name ascending, name descending, newest
        // first and oldest first, and each click stores its number.
        int[] buttons = {R.id.bt_sort_name, R.id.bt_sort_name, R.id.bt_sort_date, R.id.bt_sort_date};
        String[] orders = {"a.mp3 b.wav c.aac d.mp2", "d.mp2 c.aac b.wav a.mp3",
                "c.aac a.mp3 d.mp2 b.wav", "b.wav d.mp2 a.mp3 c.aac"};
        for (int sort = 0; sort < 4; sort++) {
            a.findViewById(buttons[sort]).performClick();
            waitLoaded(a);
            assertEquals(orders[sort], names(a));
            assertEquals(sort, prefs.getInt("sort", -1));
        }
        // A newly opened screen uses the last saved order, sort 3.
        assertEquals(orders[3], names(openAudios()));
    }

    @Test
    public void folderWithoutAudiosShowsNoAudiosText() throws Exception {
        file(audioDir(), "notes.txt", 1);
        AudiosComprimidos a = openAudios();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_vid).getVisibility());
        // With no audio, the sort bar is hidden as well.
        assertEquals(View.GONE, a.findViewById(R.id.linear_sort).getVisibility());
    }

    @Test
    public void rowMenuOpensPlayerSharesContentUriAndRefusesTagsOfWav() throws Exception {
        File dir = audioDir();
        File mp3 = file(dir, "a.mp3", 1);
        file(dir, "b.wav", 2);
        AudiosComprimidos a = openAudios();

        pick(a, 0, R.id.menu_abrir);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mp3.getAbsolutePath(), open.getStringExtra("ruta_audio"));

        pick(a, 0, R.id.menu_compartir);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI of the app's own provider, not a file path.
        assertEquals("content://es.com.brarivex.videoamp3.provider", uri.getScheme() + "://" + uri.getAuthority());

        // Row 1 is the wav: tags are refused with a toast, and no screen opens.
        pick(a, 1, R.id.menu_id3);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.solo_mp3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowMenuRenamesKeepingExtensionAndDeletesOnlyAfterYes() throws Exception {
        File dir = audioDir();
        File mp3 = file(dir, "a.mp3", 1);
        File wav = file(dir, "b.wav", 2);
        File other = file(dir, "c.wav", 3);
        // The stub answers the "media" authority for the rest of this test.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        AudiosComprimidos a = openAudios();

        pick(a, 1, R.id.menu_rename);
        EditText name = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The dialog offers the name without its extension.
        assertEquals("b", name.getText().toString());
        name.setText("se:ries?");
        // ':' and '?' are dropped and ".wav" is added back, so "se:ries?" becomes series.wav.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(wav.exists());
        assertTrue(new File(dir, "series.wav").exists());
        assertEquals("a.mp3 series.wav c.wav", names(a));

        // Renaming c.wav to the taken name "series" must fail: series.wav keeps b.wav's bytes,
        // c.wav stays, and the error toast shows.
        pick(a, 2, R.id.menu_rename);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("series");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("b.wav", new String(Files.readAllBytes(new File(dir, "series.wav").toPath())));
        assertTrue(other.exists());
        assertEquals(a.getString(R.string.err_renombrando), ShadowToast.getTextOfLatestToast());

        pick(a, 0, R.id.menu_borrar);
        // The negative button keeps the file; only the positive button deletes it and removes its
        // row.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mp3.exists());
        pick(a, 0, R.id.menu_borrar);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(mp3.exists());
        assertEquals("series.wav c.wav", names(a));
    }
}
