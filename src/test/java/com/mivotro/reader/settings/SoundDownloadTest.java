package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mivotro.reader.R;
import com.mivotro.reader.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.dallator.AppHelper;

/** A pack uploaded from the pack menu is listed for download, opened (unzipped to the cache with its cues) and removed by its owner. */
@RunWith(RobolectricTestRunner.class)
public class SoundDownloadTest {
    static int indexOf(SoundDownloadActivity d, String name) {
        for (int i = 0; i < d.items.size(); i++) if (name.equals(((Map) d.items.get(i)).get("name"))) return i;
        return -1;
    }

    @Test
    public void uploadedPackIsListedOpenedAndRemovedByItsOwner() throws Exception {
        TestServer.ensureRunning();
        AccountTest.registerAndLogin("s" + System.nanoTime() + "@example.org", "sound1", "Sam");
        String name = "Bell" + System.nanoTime() % 100000;
        File pack = new File(AppHelper.getSoundDir(RuntimeEnvironment.getApplication()), name);
        pack.mkdirs();
        Files.write(new File(pack, "bell.ogg").toPath(), new byte[] {5, 5});
        Files.write(new File(pack, "config").toPath(), "{\"focus\":\"bell.ogg\",\"focus_actionable\":\"bell.ogg\",\"clicked\":\"bell.ogg\",\"dialog\":\"bell.ogg\",\"window_state\":\"bell.ogg\"}".getBytes());
        SoundManagerActivity m = Robolectric.buildActivity(SoundManagerActivity.class).setup().get();
        int row = m.items.indexOf(name);
        m.onItemLongClick(null, null, row, row);
        String toast = AccountTest.toastAfter(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3));
        assertEquals(m.getString(2131756181), toast);

        SoundDownloadActivity d = Robolectric.buildActivity(SoundDownloadActivity.class).setup().get();
        TestServer.waitFor(() -> indexOf(d, name) >= 0);
        ShadowAlertDialog.reset();
        ((ListView) d.findViewById(R.id.audio_list)).performItemClick(null, indexOf(d, name), 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(new File(d.getExternalCacheDir(), name + "/bell.ogg").exists());

        d.items.clear();
        d.findViewById(R.id.button_three).performClick();
        TestServer.waitFor(() -> indexOf(d, name) >= 0);
        ShadowAlertDialog.reset();
        ((ListView) d.findViewById(R.id.audio_list)).performItemClick(null, indexOf(d, name), 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        assertEquals(d.getString(R.string.remove), ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        // It asks first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        d.items.clear();
        d.findViewById(R.id.button_three).performClick();
        TestServer.idle();
        assertEquals(-1, indexOf(d, name));
    }
}
