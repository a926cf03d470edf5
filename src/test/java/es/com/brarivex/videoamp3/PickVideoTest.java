/*
 * Tests the two video pickers that the main screen's file selector button opens, chosen by the
 * "NewExplorer" boolean in the "config" preferences. `SelectVideo` lists video files from storage
 * newest first, counts checked rows on its button and returns paths in the order they were
 * checked. `FileSelectionActivity` browses folders, listing subfolders before videos by name, and
 * returns the checked files in list order. Both reply with request code 0 and an "upload" string
 * array. On the main screen, that array sets the title and enables the run button. Other tests
 * cover the storage permission request (code 5), ads shown on some picks, and storage that cannot
 * be listed.
 */
package es.com.brarivex.videoamp3;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.com.brarivex.videoamp3.fileselector.FileSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Creates an empty file with its parent folders and sets its modification time, which decides
     * `SelectVideo`'s order.
     */
    private File file(String path, long modified) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        f.setLastModified(modified);
        return f;
    }

    private VideoAmp3 main(boolean newExplorer) {
        // `commit` writes the preference before the activity is built, so the activity sees the
        // choice when the button is pressed.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putBoolean("NewExplorer", newExplorer).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(VideoAmp3.class).setup().get();
    }

    private static IntentForResult pick(VideoAmp3 main, Class<?> selector) {
        main.findViewById(R.id.file_selector).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Checks which selector opened and that it was started for result with request code 0.
        assertEquals(selector.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        return started;
    }

    private static RecyclerView rows(SelectVideo select) {
        RecyclerView list = select.findViewById(R.id.rv_videos);
        // Measures and lays out the list at 480 × 800 so the RecyclerView creates its row views,
        // which `getChildAt` then returns.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertRows(ListView list, String... names) {
        assertEquals(names.length, list.getCount());
        // Compares the row count and each item's string in order.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], list.getItemAtPosition(i));
    }

    @Test
    public void newExplorerReturnsCheckedVideoToMainScreen() throws Exception {
        // The ".txt" file is not listed, so two rows remain. `recent` (1.5e12 ms) comes before
        // `old` (1e12 ms).
        File old = file("DCIM/old.mp4", 1_000_000_000_000L);
        File recent = file("Movies/Clips/recent.3gp", 1_500_000_000_000L);
        file("Movies/notes.txt", 1_600_000_000_000L);
        VideoAmp3 main = main(true);
        IntentForResult started = pick(main, SelectVideo.class);
        SelectVideo select = Robolectric.buildActivity(SelectVideo.class, started.intent).setup().get();
        RecyclerView list = rows(select);
        assertEquals(2, list.getChildCount());
        assertEquals(recent.getName(), text(list.getChildAt(0), R.id.tv_titulo));
        assertEquals(old.getName(), text(list.getChildAt(1), R.id.tv_titulo));
        Button button = select.findViewById(R.id.bt_sel_vids);
        // The select button stays disabled until a row is checked.
        assertFalse(button.isEnabled());

        // Checking one row enables the button, adds " (1)" to its label and hides the sort bar.
        list.getChildAt(1).performClick();
        assertTrue(button.isEnabled());
        assertEquals(select.getString(R.string.seleccionar) + " (1)", button.getText().toString());
        assertEquals(View.GONE, select.findViewById(R.id.linear_sort).getVisibility());
        button.performClick();
        ShadowActivity result = shadowOf(select);
        assertTrue(select.isFinishing());
        assertEquals(RESULT_OK, result.getResultCode());
        // Only the checked video's path comes back.
        assertArrayEquals(new String[]{old.getAbsolutePath()}, result.getResultIntent().getStringArrayExtra("upload"));

        shadowOf(main).receiveResult(started.intent, RESULT_OK, result.getResultIntent());
        // The main screen's title starts with the picked file's name, and it can now run.
        assertEquals(old.getName(), text(main.getWindow().getDecorView(), R.id.tv_tit_video).split("\n")[0]);
        assertTrue(main.findViewById(R.id.bt_run_stop).isEnabled());
    }

    @Test
    public void selectorCountsUnchecksAndReturnsInPickOrder() throws Exception {
        // `a` is newer (2,000,000 ms against 1,000,000 ms), so it is row 0 and `b` is row 1.
        File a = file("a.mp4", 2_000_000L), b = file("b.flv", 1_000_000L);
        SelectVideo select = Robolectric.buildActivity(SelectVideo.class,
                pick(main(true), SelectVideo.class).intent).setup().get();
        RecyclerView list = rows(select);
        Button button = select.findViewById(R.id.bt_sel_vids);
        View rowA = list.getChildAt(0), boxB = list.getChildAt(1).findViewById(R.id.cb_video);
        String label = select.getString(R.string.seleccionar);

        // Clicking the checkbox and clicking the row both toggle a check. The count goes 2, then
        // 1, then 0.
        boxB.performClick();
        rowA.performClick();
        assertEquals(label + " (2)", button.getText().toString());
        rowA.performClick();
        assertEquals(label + " (1)", button.getText().toString());
        boxB.performClick();
        // With nothing checked, the button is disabled again, loses its count and the sort bar
        // shows again.
        assertFalse(button.isEnabled());
        assertEquals(label, button.getText().toString());
        assertEquals(View.VISIBLE, select.findViewById(R.id.linear_sort).getVisibility());

        // `b` is checked before `a`, so the result is [b, a]: check order, not list order.
        boxB.performClick();
        rowA.performClick();
        button.performClick();
        assertArrayEquals(new String[]{b.getAbsolutePath(), a.getAbsolutePath()},
                shadowOf(select).getResultIntent().getStringArrayExtra("upload"));
    }

    @Test
    public void deniedPermissionWarnsAndGrantedOneOpensSelector() {
        // No permission is granted here, so the click requests it with code 5.
        VideoAmp3 main = Robolectric.buildActivity(VideoAmp3.class).setup().get();
        main.findViewById(R.id.file_selector).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Takes the prompt off the queue so the later null check is about the selector only.
        shadowOf(main).getNextStartedActivityForResult(); // the system's permission prompt

        // A denial shows a dialog with the permission title and message and opens no selector.
        main.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View shown = dialog.getWindow().getDecorView();
        assertEquals(main.getString(R.string.permisos_necesarios), text(shown, R.id.alertTitle));
        assertEquals(main.getString(R.string.activar_permiso), text(shown, android.R.id.message));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A grant opens the selector. With the preference unset, that is `SelectVideo`.
        main.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SelectVideo.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void interstitialShowsOnSecondPickThenEveryThird() {
        VideoAmp3 main = main(true);
        // (n + 1) / 3 in integer division is 0 at pick 1 and 1 at pick 2. It reaches 2 at pick 5
        // and 3 at pick 8, so an "Ads" log is added at picks 2, 5 and 8.
        for (int n = 1; n <= 8; n++) {
            pick(main, SelectVideo.class);
            // The pick itself starts no further activity beyond the selector.
            assertNull("pick " + n, shadowOf(main).getNextStartedActivityForResult());
            assertEquals("pick " + n, (n + 1) / 3, ShadowLog.getLogsForTag("Ads").size());
        }
    }

    @Test
    public void oldExplorerListsFoldersThenVideosAndReturnsAllChecked() throws Exception {
        // "f.txt" is not listed. Folders come first, then videos, each by name regardless of case:
        // Alpha, zeta, A.3gp, b.mp4.
        File mpg = file("zeta/c.mpg", 1L), flv = file("zeta/D.flv", 1L), mp4 = file("zeta/e.mp4", 1L);
        file("zeta/f.txt", 1L);
        file("b.mp4", 1L);
        file("A.3gp", 1L);
        new File(root, "Alpha").mkdirs();
        VideoAmp3 main = main(false);
        IntentForResult started = pick(main, FileSelectionActivity.class);
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class, started.intent).setup().get();
        View screen = files.getWindow().getDecorView();
        assertEquals(root.toString(), text(screen, R.id.folderpath));
        ListView list = files.findViewById(R.id.directorySelectionList);
        assertRows(list, "Alpha", "zeta", "A.3gp", "b.mp4");

        // Position 1 is the "zeta" folder. Clicking it opens the folder and lists c.mpg, D.flv,
        // e.mp4.
        list.performItemClick(null, 1, 1);
        assertEquals(mpg.getParent(), text(screen, R.id.folderpath));
        assertRows(list, "c.mpg", "D.flv", "e.mp4");
        // "all" checks every listed file and turns its label to `R.string.none`.
        files.findViewById(R.id.all).performClick();
        assertEquals(files.getString(R.string.none), text(screen, R.id.all));
        files.findViewById(R.id.ok).performClick();
        assertTrue(files.isFinishing());
        assertEquals(RESULT_OK, shadowOf(files).getResultCode());
        Intent result = shadowOf(files).getResultIntent();
        // The checked files come back in list order.
        assertArrayEquals(new String[]{mpg.getAbsolutePath(), flv.getAbsolutePath(), mp4.getAbsolutePath()},
                result.getStringArrayExtra("upload"));
        shadowOf(main).receiveResult(started.intent, RESULT_OK, result);
        assertEquals("c.mpg", text(main.getWindow().getDecorView(), R.id.tv_tit_video).split("\n")[0]);
    }

    @Test
    public void oldExplorerGoesUpAndOkWithNoneReturnsNothing() throws Exception {
        file("zeta/c.mpg", 1L);
        file("b.mp4", 1L);
        VideoAmp3 main = main(false);
        IntentForResult started = pick(main, FileSelectionActivity.class);
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class, started.intent).setup().get();
        View screen = files.getWindow().getDecorView();
        ListView list = files.findViewById(R.id.directorySelectionList);
        // Without "Alpha", position 0 is "zeta".
        list.performItemClick(null, 0, 0);
        assertRows(list, "c.mpg");
        // This button goes back up to the parent folder.
        files.findViewById(R.id.New).performClick();
        assertEquals(root.toString(), text(screen, R.id.folderpath));
        assertRows(list, "zeta", "b.mp4");

        // OK with nothing checked finishes with `RESULT_CANCELED` and no intent.
        files.findViewById(R.id.ok).performClick();
        assertTrue(files.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(files).getResultCode());
        assertNull(shadowOf(files).getResultIntent());
        shadowOf(main).receiveResult(started.intent, RESULT_CANCELED, null);
        // After a cancelled pick, the main screen shows no title and the run button stays
        // disabled.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.tv_tit_video));
        assertFalse(main.findViewById(R.id.bt_run_stop).isEnabled());
    }

    @Test
    public void oldExplorerOpensOnStorageThatCannotBeListed() {
        IntentForResult started = pick(main(false), FileSelectionActivity.class);
        // Storage is removed after the pick but before the selector is built. The selector still
        // shows the path, with an empty list.
        root.delete();
        assertFalse(root.exists());
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class, started.intent).setup().get();
        assertEquals(root.toString(), text(files.getWindow().getDecorView(), R.id.folderpath));
        assertEquals(0, ((ListView) files.findViewById(R.id.directorySelectionList)).getCount());
    }
}
