package com.mivotro.reader.editmode;

import static org.junit.Assert.assertEquals;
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
    private static final String BOOK = "序言：是的，我们来了。是的，他也来了。\r\n第一章 出发\n清晨上路。\n第二章 到达\n全文完。";

    private static ReaderActivity loaded(ReaderActivity activity) throws Exception {
        TestServer.waitFor(() -> activity.pages != null && activity.adapter.getCount() > 0);
        return activity;
    }

    /** A GBK text picked with the open-document menu is copied, decoded and split: the preface is a page of its own. */
    @Test
    public void opensAPickedDocumentInChapters() throws Exception {
        Uri uri = Uri.parse("content://docs.test/book.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(BOOK.getBytes("GBK")));
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        loaded(activity);
        assertEquals("book", activity.fileName);
        assertEquals(Arrays.asList(
                Arrays.asList("序言：是的，我们来了。是的，他也来了。"),
                Arrays.asList("第一章 出发", "", "清晨上路。"),
                Arrays.asList("第二章 到达", "", "全文完。")), activity.pages);
        activity.findViewById(com.mivotro.reader.R.id.next).performClick();
        assertEquals("第一章 出发", activity.adapter.getItem(0));
    }

    /** The page read last is kept across a restart; the history dialog reopens the file there. */
    @Test
    public void historyReopensAtTheSavedPage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saga.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(BOOK.getBytes("GBK"));
        }
        ActivityController<ReaderActivity> first = Robolectric.buildActivity(ReaderActivity.class).setup();
        ReaderActivity.openFile(first.get(), file.getPath());
        loaded(first.get()).findViewById(com.mivotro.reader.R.id.next).performClick();
        first.pause().stop().destroy();
        ReaderActivity second = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = history.getListView();
        assertEquals("saga", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        TestServer.waitFor(() -> second.pages != null && second.adapter.getCount() > 0 && second.pageIndex == 1);
        assertEquals("第一章 出发", second.adapter.getItem(0));
    }

    /** .docx paragraphs become lines; a .doc that is no Word file shows why it can't be read. */
    @Test
    public void decodesDocxAndReportsAnUnreadableDoc() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File docx = new File(dir, "note.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>第一章 雨</w:t></w:r></w:p><w:p w:rsidR=\"1\"><w:r><w:t xml:space=\"preserve\">下了</w:t><w:t>一天</w:t></w:r></w:p></w:body></w:document>".getBytes("UTF-8"));
        }
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(reader, docx.getPath());
        assertEquals(Arrays.asList("第一章 雨", "", "下了一天"), ((ArrayList<?>) loaded(reader).pages.get(0)));

        File bad = new File(dir, "bad.doc");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("plain words, no Word file".getBytes("UTF-8"));
        }
        ReaderActivity other = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        ReaderActivity.openFile(other, bad.getPath());
        assertTrue(String.valueOf(loaded(other).adapter.getItem(0)), ((String) other.adapter.getItem(0)).contains("Exception"));
    }
}
