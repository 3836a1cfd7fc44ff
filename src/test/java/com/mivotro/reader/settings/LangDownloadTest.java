package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.mivotro.reader.TestServer;

import app.dallator.AppHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A custom language uploaded from the language editor, found under "mine" in the download screen, opened and applied. */
@RunWith(RobolectricTestRunner.class)
public class LangDownloadTest {
    @Test
    public void uploadedLanguageIsListedOpenedAndApplied() throws Exception {
        TestServer.ensureRunning();
        AccountTest.registerAndLogin("l" + System.nanoTime() + "@example.org", "lang12", "Lu");
        LangEdit edit = Robolectric.buildActivity(LangEdit.class).setup().get();
        assertEquals(edit.getString(2131756181), AccountTest.toastAfter(() -> shadowOf(edit).clickMenuItem(1)));

        LangDownloadActivity down = Robolectric.buildActivity(LangDownloadActivity.class).setup().get();
        TestServer.waitFor(() -> !down.items.isEmpty());
        down.items.clear();
        down.findViewById(com.mivotro.reader.R.id.prudence_drawer_btn_2).performClick();
        TestServer.waitFor(() -> !down.items.isEmpty());
        assertEquals(1, down.items.size());
        assertTrue(((Map) down.items.get(0)).containsKey("mine"));

        ListView list = down.findViewById(com.mivotro.reader.R.id.prudence_drawer_listview);
        ShadowAlertDialog.reset();
        list.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        String tip = AccountTest.toastAfter(() -> buttons.getChildAt(0).performClick());
        assertEquals(down.getString(com.mivotro.reader.R.string.text_import_translations_done), tip);
        assertTrue(AppHelper.getLangDir(down).list().length > 0);
    }
}
