/*
 * Robolectric tests of SoundManagerActivity, run with a paused main looper, so posted work runs
 * only when a test idles it. The list shows three built-in packs followed by the pack folders
 * under AppHelper.getSoundDir, and a tap writes the sound_package preference. The tests also check
 * the list when the sound folder does not exist, the move-in of sounds from the old external
 * folder when one copy fails, and the add, long-press menu, export, import and share flows.
 * AppHelper.soundDir is a static cache shared by every test, so tests that replace it put it back.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.mivotro.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.dallator.AppHelper;

/** Sound packs: the built-in packs and the pack folders are listed; a tap makes one the service's pack. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundManagerTest {
    @Test
    public void aTapChoosesABuiltInPackOrAPackFolder() throws Exception {
        File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), "Rain pack");
        pack.mkdirs();
        // The config file makes the folder a pack with one cue.
        Files.write(new File(pack, "config").toPath(), "{\"ocr_ok\":\"drop.ogg\"}".getBytes());
        SoundManagerActivity a = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The built-in packs come first, then the pack folders (another test may have left one).
        int position = 3;
        while (!"Rain pack".equals(list.getAdapter().getItem(position))) position++;
        // Tapping built-in row 1 stores the string "2" in sound_package, not the row index. A
        // folder row stores the folder's absolute path instead.
        shadowOf(list).performItemClick(1);
        assertEquals("2", AppHelper.getPrefs(a).getString("sound_package", ""));
        shadowOf(list).performItemClick(position);
        // The folder choice and its tip dialog are checked only after the paused looper has been
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pack.getAbsolutePath(), AppHelper.getPrefs(a).getString("sound_package", ""));
        // First time a pack folder is chosen, a tip offers to share it.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** A sound folder that cannot be listed (not made yet) leaves the built-in packs. */
    @Test
    public void withoutASoundFolderTheBuiltInPacksShow() throws Exception {
        // soundDir is the static cache behind getSoundDir. Pointing it at a sound folder that was
        // never created makes listing fail, and the finally block restores it so later tests see
        // the real folder.
        File kept = AppHelper.soundDir;
        AppHelper.soundDir = new File(Files.createTempDirectory("files").toFile(), "sound");
        try {
            SoundManagerActivity a = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
            // Only the three built-in packs are in items.
            assertEquals(3, a.items.size());
        } finally {
            AppHelper.soundDir = kept;
        }
    }

    /** Sounds moved in from the old external folder: one that fails to copy keeps the old folder. */
    @Test
    public void oldSoundsStayWhenOneFailsToMoveIn() throws Exception {
        // The old sounds sit in the device-protected context's external "sound" folder, and
        // getSoundDir moves them into filesDir/sound.
        android.content.Context dev = RuntimeEnvironment.getApplication().createDeviceProtectedStorageContext();
        File old = dev.getExternalFilesDir("sound");
        Files.write(new File(old, "a.ogg").toPath(), "a".getBytes());
        Files.write(new File(old, "b.ogg").toPath(), "b".getBytes());
        // The test uses whichever name File.list returns first, so the blocking folder is made
        // under that name rather than a fixed one.
        String first = old.list()[0];
        new File(new File(dev.getFilesDir(), "sound"), first).mkdirs(); // a folder of that name: the first listed can't be copied
        // Clearing the cache makes getSoundDir run its move-in again. Clearing it afterwards makes
        // the next caller rebuild it against its own context.
        AppHelper.soundDir = null;
        AppHelper.getSoundDir(dev);
        AppHelper.soundDir = null;
        // The file that could not be copied is still in the old folder.
        assertTrue(new File(old, first).exists());
    }

    /** Add a pack (an existing name refused), then its long-press menu: labels, upload without a login, export; the export imported back; share. */
    @Test
    public void addLongPressMenuExportImportAndShare() throws Exception {
        SoundManagerActivity a = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
        // The same name is entered twice. The first adds the folder and starts SoundEditActivity
        // on it; the second is refused with a sound_folder_in_error toast.
        for (String name : new String[] {"Snow pack", "Snow pack"}) {
            a.findViewById(R.id.button_left).performClick();
            // The add dialog's custom frame holds a form: child 1 is the name field and child 2 is
            // the confirm button.
            android.view.ViewGroup form = (android.view.ViewGroup) ((android.widget.FrameLayout) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
            ((android.widget.EditText) form.getChildAt(1)).setText(name);
            form.getChildAt(2).performClick();
        }
        File pack = new File(a.soundDir, "Snow pack");
        android.content.Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SoundEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(android.net.Uri.fromFile(pack), edit.getData());
        assertEquals(a.getString(R.string.sound_folder_in_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Files.write(new File(pack, "config").toPath(), "{\"focus\":\"f.ogg\"}".getBytes());
        // A cue is written into the new pack, then refreshList reloads items so the pack's row can
        // be found by name.
        a.refreshList();

        int row = a.items.indexOf("Snow pack");
        ((ListView) a.findViewById(R.id.listview)).getOnItemLongClickListener().onItemLongClick(null, null, row, row);
        org.robolectric.shadows.ShadowAlertDialog menu = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        // The menu items are in a fixed order, so the clicks below use index 3 for Upload, 4 for
        // Export and 5 for Share.
        assertEquals("[Edit, Rename, Delete, Upload, Export, Share]", java.util.Arrays.toString(menu.getItems()));
        menu.clickOnItem(3);
        // Without a login, Upload only shows the relogin_too_old toast.
        assertEquals(a.getString(R.string.relogin_too_old), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        menu.clickOnItem(4);
        // Export starts a CREATE_DOCUMENT request. Answering it with a temp file's Uri makes the
        // activity write the zip there, so the file is no longer empty.
        android.content.Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals("android.intent.action.CREATE_DOCUMENT", save.getAction());
        File zip = File.createTempFile("Snow copy", ".zip");
        shadowOf(a).receiveResult(save, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(zip)));
        assertTrue(zip.length() > 0);

        // button_copyright starts the import picker, and the test feeds it the exported zip.
        a.findViewById(R.id.button_copyright).performClick();
        android.content.Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(zip)));
        assertEquals(a.getString(R.string.sound_manager_import_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The imported pack is named after the zip file without .zip. For example, a temp file
        // Snow copy123.zip gives a pack Snow copy123, whose config matches the exported one
        // exactly.
        String imported = zip.getName().replace(".zip", "");
        assertTrue(a.items.contains(imported));
        assertEquals("{\"focus\":\"f.ogg\"}", new String(Files.readAllBytes(new File(new File(a.soundDir, imported), "config").toPath())));

        // The menu dialog is still held from before, so Share is clicked on it after the import,
        // and it starts an activity.
        menu.clickOnItem(5);
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }
}
