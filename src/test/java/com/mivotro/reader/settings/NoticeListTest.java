/*
 * Checks that the black-list and white-list notice screens decide which notifications
 * NotificationListener speaks. A notification posted to the listener adds its package to
 * TalkBackService's seen-apps set, and the screens' add dialogs offer apps from that set.
 * Switching a list on, choosing apps and entering keywords then controls
 * NotificationListener.isSpoken. In paused looper mode the dialogs and list updates triggered by
 * clicks only happen after ShadowLooper.idleMainLooper, so each step idles before the next dialog
 * is read. Each screen is paused and stopped before the isSpoken checks.
 */
package com.mivotro.reader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.mivotro.reader.NotificationListener;
import com.mivotro.reader.R;
import com.mivotro.reader.ServiceDriver;
import com.mivotro.reader.TalkBackService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * With paused looper mode, posted work runs only when the main looper is idled explicitly.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NoticeListTest {
    /** An app that posted a notification is added to the black list with a keyword; the service then skips its notifications with that word. */
    @Test
    public void blackListAnAppsKeyword() throws Exception {
        TalkBackService service = ServiceDriver.connect();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle("Shop").setContentText("Big sale today").build();
        // Posting a notification from this package is what adds it to the seen-apps set checked
        // next.
        listener.onNotificationPosted(new StatusBarNotification("org.example.shop", "org.example.shop", 1, null, 0, 0, n, Process.myUserHandle(), null, 0L));
        assertTrue(TalkBackService.getSeenNotificationApps().contains("org.example.shop"));

        ActivityController<NoticeBlackListActivity> controller = Robolectric.buildActivity(NoticeBlackListActivity.class).setup();
        NoticeBlackListActivity screen = controller.get();
        ((Switch) screen.findViewById(R.id.simp_switch)).setChecked(true);
        shadowOf(screen).clickMenuItem(0);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser lists apps in the set's iteration order, so the row index is taken from the
        // same set's array.
        int shop = Arrays.asList(TalkBackService.getSeenNotificationApps().toArray()).indexOf("org.example.shop");
        shadowOf(add.getListView()).performItemClick(shop);
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // items holds the package names currently on the list.
        assertEquals(Arrays.asList("org.example.shop"), screen.items);

        ListView apps = screen.findViewById(R.id.listview);
        shadowOf(apps).performItemClick(0);
        // Clicking an app opens its keyword dialog. That dialog's positive button opens an edit
        // dialog whose EditText is the first child of the custom frame.
        AlertDialog words = (AlertDialog) ShadowDialog.getLatestDialog();
        words.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) edit.findViewById(android.R.id.custom)).getChildAt(0)).setText("sale");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Dismissing the keyword dialog and idling lets whatever runs on dismissal finish before
        // the screen is stopped.
        words.dismiss();
        ShadowLooper.idleMainLooper();
        controller.pause().stop();

        // Only the combination of the listed app and the keyword is skipped. The same app with
        // other text, and another app with the same word, are still spoken.
        assertFalse(NotificationListener.isSpoken("org.example.shop", "Shop Big sale today"));
        assertTrue(NotificationListener.isSpoken("org.example.shop", "Shop Order sent"));
        assertTrue(NotificationListener.isSpoken("org.example.mail", "Mail Big sale today"));
    }

    /** Two posting apps white-listed, keywords added, edited and one left empty; one app removed: only the kept app's keyword texts are spoken. */
    @Test
    public void whiteListAppsAndKeywords() throws Exception {
        TalkBackService service = ServiceDriver.connect();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        // Both apps post a notification so that the chooser offers both of them.
        for (String app : new String[] {"org.example.bank", "org.example.chat"}) {
            Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setContentTitle("Hi").setContentText("x").build();
            listener.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L));
        }
        ActivityController<NoticeWhiteListActivity> controller = Robolectric.buildActivity(NoticeWhiteListActivity.class).setup();
        NoticeWhiteListActivity screen = controller.get();
        ((Switch) screen.findViewById(R.id.simp_switch)).setChecked(true);
        shadowOf(screen).clickMenuItem(0);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        java.util.List<Object> offered = Arrays.asList(TalkBackService.getSeenNotificationApps().toArray());
        // The chooser takes several checks, so two clicks select both apps before it is confirmed.
        shadowOf(add.getListView()).performItemClick(offered.indexOf("org.example.bank"));
        shadowOf(add.getListView()).performItemClick(offered.indexOf("org.example.chat"));
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, screen.items.size());

        ListView apps = screen.findViewById(R.id.listview);
        shadowOf(apps).performItemClick(screen.items.indexOf("org.example.bank"));
        AlertDialog words = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each round opens a new-word editor from the keyword dialog and fills it through enter.
        // The empty entry adds no row, which leaves two.
        for (String w : new String[] {"Paid", "", "Code"}) { // the empty one is refused
            words.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            enter(w);
        }
        assertEquals(2, words.getListView().getAdapter().getCount());
        // Clicking row 0 reopens the editor for "Paid", and the new text replaces it.
        shadowOf(words.getListView()).performItemClick(0);
        enter("Refund"); // "Paid" edited
        words.dismiss();
        ShadowLooper.idleMainLooper();
        // A long click on the chat app, followed by confirming, removes it from the white list.
        apps.getOnItemLongClickListener().onItemLongClick(apps, null, screen.items.indexOf("org.example.chat"), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("org.example.bank"), screen.items);
        controller.pause().stop();

        // With the white list on, only the kept app's texts containing a current keyword are
        // spoken. "Paid" no longer counts after the edit, and chat is no longer listed.
        assertTrue(NotificationListener.isSpoken("org.example.bank", "Bank Refund made"));
        assertTrue(NotificationListener.isSpoken("org.example.bank", "Bank Code 1234"));
        assertFalse(NotificationListener.isSpoken("org.example.bank", "Bank Paid 5"));
        assertFalse(NotificationListener.isSpoken("org.example.chat", "Chat Code 1234"));
        ((Switch) Robolectric.buildActivity(NoticeWhiteListActivity.class).setup().get().findViewById(R.id.simp_switch)).setChecked(false);
        // Once the white list is switched off from a new screen, the removed app's text is spoken
        // again.
        assertTrue(NotificationListener.isSpoken("org.example.chat", "Chat Code 1234"));
    }

    /**
     * Fills the latest dialog's EditText, confirms it and idles, so the dialog that opened it has
     * updated before the next step.
     */
    private static void enter(String text) {
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) edit.findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
