package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        Files.write(new File(pack, "config").toPath(), "{\"ocr_ok\":\"drop.ogg\"}".getBytes());
        SoundManagerActivity a = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The built-in packs come first, then the pack folders (another test may have left one).
        int position = 3;
        while (!"Rain pack".equals(list.getAdapter().getItem(position))) position++;
        shadowOf(list).performItemClick(1);
        assertEquals("2", AppHelper.getPrefs(a).getString("sound_package", ""));
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pack.getAbsolutePath(), AppHelper.getPrefs(a).getString("sound_package", ""));
        // First time a pack folder is chosen, a tip offers to share it.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
