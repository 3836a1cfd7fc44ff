/*
 * Exercises the label editor. pick clicks a menu item, takes the document request that the click
 * started, and answers it with RESULT_OK and the given address. The shadow content resolver serves
 * documents as in-memory streams, so import reads JSON from a byte array and export writes into a
 * buffer. After each change AppHelper.labelConfig is cleared, so the labels are read back from
 * storage before the service or AppHelper.loadLabels shows what was saved.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.dallator.AppHelper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LabelEditTest {
    private static void pick(LabelEdit screen, int menuItem, Uri uri) {
        shadowOf(screen).clickMenuItem(menuItem);
        // The request is taken from the started activities before receiveResult, which delivers
        // the result against that same request.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Labels imported from a document show one screen per app; an edit is saved, spoken by the service for that view and exported. */
    @Test
    public void importEditSpeakAndExportLabels() throws Exception {
        TalkBackService service = Robolectric.setupService(TalkBackService.class);
        LabelEdit screen = Robolectric.buildActivity(LabelEdit.class).setup().get();
        ContentResolver resolver = screen.getContentResolver();
        Uri broken = Uri.parse("content://docs.test/broken.json");
        // An unparsable document ends in the toast checked below.
        shadowOf(resolver).registerInputStream(broken, new ByteArrayInputStream("{not json".getBytes("UTF-8")));
        pick(screen, 1, broken);
        assertEquals(screen.getString(2131755359), ShadowToast.getTextOfLatestToast());

        Uri in = Uri.parse("content://docs.test/labels.json");
        String labels = "{\"org.example.mail\":{\"org.example.mail:id/send\":\"Send mail\",\"org.example.mail:id/back\":\"Go back\"}}";
        shadowOf(resolver).registerInputStream(in, new ByteArrayInputStream(labels.getBytes("UTF-8")));
        pick(screen, 1, in);
        // The import completes through queued work, which is drained before the preference tree is
        // read.
        TestServer.idle();
        PreferenceScreen root = ((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
        // Each app becomes a nested screen titled with its package, holding one preference per
        // view id: two here.
        PreferenceScreen app = (PreferenceScreen) root.getPreference(0);
        assertEquals("org.example.mail", app.getTitle());
        assertEquals(2, app.getPreferenceCount());
        EditTextPreference send = (EditTextPreference) app.findPreference("org.example.mail:id/send");
        // The title is the part of the id after "id/", so "org.example.mail:id/send" shows as
        // "send".
        assertEquals("send", send.getTitle());
        // The test calls the change listener as the dialog's OK would. It returns true, so the new
        // value is accepted.
        assertTrue(send.getOnPreferenceChangeListener().onPreferenceChange(send, "Send now")); // the edit dialog's OK

        AppHelper.labelConfig = null; // read back from label.json, as after a restart
        // A node carrying the package and view id gets the edited label from the service, which
        // shows the edit was saved.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName("org.example.mail");
        node.setViewIdResourceName("org.example.mail:id/send");
        assertEquals("Send now", service.getNodeDescription(node));

        Uri out = Uri.parse("content://docs.test/out.json");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(out, written);
        // The export writes every app's labels, edited and unedited, as one JSON object keyed by
        // package.
        pick(screen, 0, out);
        JSONObject exported = new JSONObject(written.toString("UTF-8")).getJSONObject("org.example.mail");
        assertEquals("Send now", exported.getString("org.example.mail:id/send"));
        assertEquals("Go back", exported.getString("org.example.mail:id/back"));
    }

    /** Delete: the app is picked, then its labels; an OK with none ticked removes nothing, a ticked label is gone from label.json, the other stays. */
    @Test
    public void deleteLabelsOfAnApp() throws Exception {
        LabelEdit screen = Robolectric.buildActivity(LabelEdit.class).setup().get();
        Uri in = Uri.parse("content://docs.test/two.json");
        String labels = "{\"org.example.bank\":{\"org.example.bank:id/pay\":\"Pay\",\"org.example.bank:id/card\":\"Card\"},\"org.example.map\":{\"org.example.map:id/go\":\"Go\"}}";
        shadowOf(screen.getContentResolver()).registerInputStream(in, new ByteArrayInputStream(labels.getBytes("UTF-8")));
        pick(screen, 1, in);
        // Round 0 presses OK with nothing ticked; round 1 ticks the bank app's first label first.
        // Both rounds reload labelConfig from storage, so the count goes from 2 to 1.
        for (int round = 0; round < 2; round++) {
            shadowOf(screen).clickMenuItem(2);
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // org.example.bank
            android.app.AlertDialog views = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            if (round == 1) shadowOf(views.getListView()).performItemClick(0);
            views.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            TestServer.idle();
            AppHelper.labelConfig = null;
            AppHelper.loadLabels(screen);
            assertEquals(round == 0 ? 2 : 1, AppHelper.labelConfig.getJSONObject("org.example.bank").length());
        }
        // Deleting from the bank app leaves the map app's single label in place.
        assertEquals(1, AppHelper.labelConfig.getJSONObject("org.example.map").length());
    }
}
