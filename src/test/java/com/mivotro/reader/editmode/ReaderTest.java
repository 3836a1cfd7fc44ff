/*
 * Drives ReaderActivity under Robolectric with a paused main looper. Documents come in through a
 * content URI registered on the resolver shadow, files written to the app's cache or files
 * directory, or a VIEW intent. The tests then assert the file name the activity reports, the
 * nested page lists it builds and the rows its adapter shows. Every check first polls with loaded
 * or TestServer.waitFor until pages exist and the adapter has rows, instead of asserting straight
 * after opening. History and reading position are tested across instances: one activity is
 * destroyed through its controller and a fresh one is built, whose history dialog is reached
 * through ShadowDialog.
 */
package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.mivotro.reader.TestServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReaderTest {
    /**
     * Shared sample text. A CRLF follows the preface and plain LF separates the rest, so both must
     * count as line ends. The preface has no chapter heading and forms a page of its own. Each 第…章
     * line starts a new page, so five lines give three pages: the preface, then 第一章 出发 with its
     * body, then 第二章 到达 with its body.
     */
    private static final String BOOK = "序言：是的，我们来了。是的，他也来了。\r\n第一章 出发\n清晨上路。\n第二章 到达\n全文完。";

    /**
     * Returns the same activity so callers can chain on it. It waits on both a non-null page list
     * and a non-empty adapter, so no assertion can see a null list or an empty view.
     */
    private static ReaderActivity loaded(ReaderActivity activity) throws Exception {
        TestServer.waitFor(() -> activity.pages != null && activity.adapter.getCount() > 0);
        return activity;
    }

    /** A GBK text picked with the open-document menu is copied, decoded and split: the preface is a page of its own. */
    @Test
    public void opensAPickedDocumentInChapters() throws Exception {
        Uri uri = Uri.parse("content://docs.test/book.txt");
        // The resolver shadow serves BOOK's GBK bytes for this URI, so the reader must decode GBK
        // rather than UTF-8 to get the asserted Chinese lines back.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(BOOK.getBytes("GBK")));
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        // The menu item with id 0 must start an activity for result; otherwise
        // getNextStartedActivityForResult returns null and the next line fails on .intent.
        shadowOf(activity).clickMenuItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering the picker intent with RESULT_OK and the URI as data plays the part of the
        // system document picker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        loaded(activity);
        // The name drops the extension: book.txt in the URI path yields "book".
        assertEquals("book", activity.fileName);
        // Each chapter heading is followed by an empty line before its body, while the preface
        // page holds only its one line.
        assertEquals(Arrays.asList(
                Arrays.asList("序言：是的，我们来了。是的，他也来了。"),
                Arrays.asList("第一章 出发", "", "清晨上路。"),
                Arrays.asList("第二章 到达", "", "全文完。")), activity.pages);
        // One press of next moves forward a page, so the adapter's first row becomes the heading
        // of page two.
        activity.findViewById(com.mivotro.reader.R.id.next).performClick();
        assertEquals("第一章 出发", activity.adapter.getItem(0));
    }

    /** The page read last is kept across a restart; the history dialog reopens the file there. */
    @Test
    public void historyReopensAtTheSavedPage() throws Exception {
        // Writing into the cache directory gives openFile a plain path instead of a content URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saga.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BOOK.getBytes("GBK"));
        }
        ActivityController<ReaderActivity> first = Robolectric.buildActivity(ReaderActivity.class).setup();
        ReaderActivity.openFile(first.get(), file.getPath());
        loaded(first.get()).findViewById(com.mivotro.reader.R.id.next).performClick();
        // The full pause, stop, destroy sequence runs before a second instance is built, so the
        // saved page and history must outlive a destroyed activity.
        first.pause().stop().destroy();
        ReaderActivity second = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        // Built without an intent, the new activity's latest dialog is the history list, whose
        // first row is the file name without its extension.
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = history.getListView();
        assertEquals("saga", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The wait also requires pageIndex == 1, the page reached by the single next click before
        // the restart, so the test passes only once the saved position has been restored.
        TestServer.waitFor(() -> second.pages != null && second.adapter.getCount() > 0 && second.pageIndex == 1);
        assertEquals("第一章 出发", second.adapter.getItem(0));
    }

    /** .docx paragraphs become lines; a .doc that is no Word file shows why it can't be read. */
    @Test
    public void decodesDocxAndReportsAnUnreadableDoc() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File docx = new File(dir, "note.docx");
        // A minimal .docx is a zip holding only word/document.xml. Its second paragraph carries an
        // attribute and splits its text over two w:t elements, one with xml:space, and all of that
        // must come out as the single line 下了一天.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>第一章 雨</w:t></w:r></w:p><w:p w:rsidR=\"1\"><w:r><w:t xml:space=\"preserve\">下了</w:t><w:t>一天</w:t></w:r></w:p></w:body></w:document>".getBytes("UTF-8"));
        }
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(reader, docx.getPath());
        // As with BOOK, the heading paragraph is followed by an empty line before the body.
        assertEquals(Arrays.asList("第一章 雨", "", "下了一天"), ((ArrayList<?>) loaded(reader).pages.get(0)));

        File bad = new File(dir, "bad.doc");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            // bad.doc holds plain UTF-8 text, so it cannot be decoded as a .doc. The reader shows
            // the failure as its first row instead of pages, which the check finds by the word
            // Exception.
            out.write("plain words, no Word file".getBytes("UTF-8"));
        }
        ReaderActivity other = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(other, bad.getPath());
        // The message argument prints the actual row when the check fails.
        assertTrue(String.valueOf(loaded(other).adapter.getItem(0)), ((String) other.adapter.getItem(0)).contains("Exception"));
    }

    /** Another app's VIEW intent (content:// text, file:// Word) resolves to the reader, which opens the document at once, with no history dialog. */
    @Test
    public void opensWhatAnotherAppViews() throws Exception {
        Uri uri = Uri.parse("content://files.other/trip.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("Trip notes\n第一章 山路\nUp at five.\nRain later.".getBytes("UTF-8")));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");
        Intent word = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.doc"), "application/msword");
        for (Intent intent : new Intent[]{view, word})
            assertEquals(ReaderActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ReaderActivity reader = loaded(Robolectric.buildActivity(ReaderActivity.class, view).setup().get());
        // No dialog at all after opening through VIEW shows the history list was skipped.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("trip", reader.fileName);
        assertEquals(Arrays.asList(Arrays.asList("Trip notes"), Arrays.asList("第一章 山路", "", "Up at five.", "Rain later.")), reader.pages);
    }

    /**
     * Copies a classpath resource lying beside this class into the app's files directory and
     * returns the copy. A missing resource makes getResourceAsStream return null, so readAllBytes
     * then throws NullPointerException.
     */
    private static File fromResource(String name) throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (java.io.InputStream in = ReaderTest.class.getResourceAsStream(name); FileOutputStream out = new FileOutputStream(doc)) {
            out.write(in.readAllBytes());
        }
        return doc;
    }

    /**
     * Word 97 files LibreOffice wrote (headings, bold and italic runs, hyperlink fields) are read by piece: no field
     * code, no formatting. rain.doc has its streams in the mini stream; road.doc's text stream is in big blocks,
     * its character runs on 7 pages.
     */
    @Test
    public void readsWord97FilesLibreOfficeWrote() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(fromResource("rain.doc")), "application/msword");
        ReaderActivity reader = loaded(Robolectric.buildActivity(ReaderActivity.class, view).setup().get());
        assertEquals("rain", reader.fileName);
        assertEquals(2, reader.pages.size());
        assertEquals(Arrays.asList("第一章 春雨", "", "细雨落在青石板上，我们出门了。", "路线见雨的地图，别走错。"), reader.pages.get(0));
        // In the last chapter, the blank line after the heading is a lone carriage return and the
        // body line ends with one, so this expectation is exact to the character.
        assertEquals(Arrays.asList("第二章 晴天", "\r", "太阳出来了，风也停了。\r"), reader.pages.get(1));

        ReaderActivity road = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(road, fromResource("road.doc").getPath());
        ArrayList<?> first = (ArrayList<?>) loaded(road).pages.get(0);
        // Only the first three lines and the last two lines of the first page are compared.
        // Reaching the 160th numbered paragraph and the closing line shows the whole first chapter
        // was read.
        assertEquals(Arrays.asList("第一章 长路", "", "第1段：走了1里，看见河。"), first.subList(0, 3));
        assertEquals(Arrays.asList("第160段：走了160里，看见河。", "地图在这里。"), first.subList(first.size() - 2, first.size()));
        // road.doc's second chapter has the same carriage-return lines as rain.doc's.
        assertEquals(Arrays.asList("第二章 回家", "\r", "完。\r"), road.pages.get(1));
    }

    /** A long press on a history entry asks, then deletes the cached copy and the entry, also after a restart; a copy already gone is reported and kept. */
    @Test
    public void deletesAHistoryEntry() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ActivityController<ReaderActivity> first = Robolectric.buildActivity(ReaderActivity.class).setup();
        for (String name : new String[]{"kite.txt", "lamp.txt"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(("About the " + name).getBytes("UTF-8"));
            }
            // Both files are opened in the same activity, one after the other.
            ReaderActivity.openFile(first.get(), file.getPath());
            // Waiting until history's text names the file keeps the second open from starting
            // before the first is recorded.
            TestServer.waitFor(() -> first.get().history.toString().contains(name));
        }
        // Destroying and rebuilding the activity brings up the history dialog listing both
        // entries.
        first.pause().stop().destroy();
        ActivityController<ReaderActivity> second = Robolectric.buildActivity(ReaderActivity.class).setup();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row is looked up by name, so the test does not depend on the order of history
        // entries.
        int kite = names(list).indexOf("kite");
        // The listener is called directly with a null view, so it must work from the position
        // alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, kite, kite);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed deletion finish before the file, the toast and the list are
        // checked.
        TestServer.idle();
        assertFalse(new File(dir, "kite.txt").exists());
        assertEquals("Deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Reading the latest dialog again checks the list as shown after the deletion.
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("lamp"), names(list));

        new File(dir, "lamp.txt").delete(); // gone already: the entry stays
        // Position 0 is now lamp, the only entry left.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        // When the cached copy is already gone, the failure is reported and the entry stays.
        assertEquals("Delete failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        second.pause().stop().destroy();
        Robolectric.buildActivity(ReaderActivity.class).setup();
        // Another restart shows that the entry kept after the failed delete was also kept in the
        // saved history.
        assertEquals(Arrays.asList("lamp"), names(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()));
    }

    /**
     * Collects every adapter item in order, so lists can be compared with assertEquals.
     */
    private static java.util.List<Object> names(ListView list) {
        java.util.List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
        return names;
    }
}
