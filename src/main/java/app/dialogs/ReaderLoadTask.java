/*
 * Does reader loading work off the main thread in two modes. Mode 0 copies a content Uri into a
 * file in the external cache and then passes its path to ReaderActivity.openFile. Other modes read
 * a file into text, find or create its progress record in the history and split the text into
 * chapters. They then restore the saved page and line on the main thread. Results pass through the
 * activity fields text, progress and pages.
 */
package app.dialogs;

import android.net.Uri;
import android.os.AsyncTask;

import com.mivotro.reader.editmode.ReaderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dallator.AppHelper;
import app.dallator.CommonUtils;
import app.dallator.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderLoadTask extends AsyncTask {
    public final ReaderActivity activity;
    public final int mode;

    public ReaderLoadTask(ReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        int flag = mode;
        ReaderActivity target = activity;

        if (flag != 0) {
            String[] paths = Arrays.copyOf(params, params.length, String[].class);
            try {
                // The name's ending picks the extractor: doc first, then docx, and everything else
                // is read as plain text.
                if (paths[0].endsWith("doc"))
                    target.text = ReaderActivity.extractDocText(target,
                            new FileInputStream(paths[0]));
                else if (paths[0].endsWith("docx"))
                    target.text = ReaderActivity.extractDocxText(target,
                            new FileInputStream(paths[0]));
                else
                    target.text = ReaderActivity.readStreamText(
                            new FileInputStream(paths[0]));
            } catch (Exception ex) {
                target.text = ex.toString();
            }

            // The text's hash keys its progress record, so the same content opened from another
            // path reuses the saved position. String.hashCode is used when md5 returns null.
            String hash = CommonUtils.md5(target.text);
            if (hash == null)
                hash = String.valueOf(target.text.hashCode());

            if (target.history.has(hash))
                target.progress = JsonUtil.getJsonObject(hash, target.history);
            else
                target.progress = new JSONObject();

            try {
                // The same JSONObject is stored in history, so any later change to progress also
                // appears there. Name and path are refreshed on each load.
                target.history.put(hash, target.progress);
                target.progress.put("name", target.fileName);
                target.progress.put("path", target.filePath);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Split the text into chapters at each chapter heading
            int offset = 0;
            String content = target.text;
            // A heading is 第, then digits, Chinese numerals or spaces, then 章 and the rest of that
            // line, since . stops at a line break.
            Pattern pattern = Pattern.compile("第[\\d一二三四五六七八九十百千 ]+章.+");
            ArrayList<ArrayList<String>> collected = new ArrayList<>();
            Matcher matcher = pattern.matcher(content);
            ArrayList<String> current = null;

            // Each heading starts a new chapter whose first item is the heading. Text up to the
            // next heading is split into lines and added to the previous chapter. Text before the
            // first heading makes a chapter of its own.
            while (matcher.find()) {
                int end = matcher.end();
                // Example: for Intro, newline, 第1章 A, newline, Body, the heading starts at 6, so a
                // preface chapter is made and gets [Intro]. The heading then opens a second
                // chapter, and the tail after it splits on \n, giving [第1章 A, "", Body].
                if (matcher.start() > 0 && current == null)
                    collected.add(current = new ArrayList<>());
                if (matcher.start() > 0 && current != null)
                    current.addAll(Arrays.asList(
                            content.substring(offset, matcher.start()).split("[\r\n]+")));
                current = new ArrayList<>();
                collected.add(current);
                current.add(content.substring(matcher.start(), end));
                offset = end;
            }

            // With no heading at all, one chapter is created here and receives the whole text. An
            // empty text gives one chapter holding one empty line.
            if (current == null) {
                current = new ArrayList<>();
                collected.add(current);
            }

            if (offset != content.length() - 1)
                current.addAll(Arrays.asList(content.substring(offset).split("\n")));

            target.pages = collected;
            return null;
        } else {
            Uri[] uris = Arrays.copyOf(params, params.length, Uri[].class);
            try {
                File output = new File(target.getExternalCacheDir(), target.fileName);
                InputStream input = target.getContentResolver().openInputStream(uris[0]);
                OutputStream stream = new FileOutputStream(output);
                try {
                    // A copy error goes to the catch below, so a partial copy is not opened.
                    byte[] buffer = new byte[1048576];
                    int read;
                    while ((read = input.read(buffer)) != -1)
                        stream.write(buffer, 0, read);
                } finally {
                    input.close();
                    stream.close();
                }
                return output.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // A null result tells onPostExecute not to open anything.
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        int flag = mode;
        ReaderActivity target = activity;

        if (flag != 0) {
            super.onPostExecute((String) result);
            // The page is restored before the line, with 0 for either when progress has no value.
            target.showPage(JsonUtil.getIntOr(target.progress, "page", 0));
            target.readLine(JsonUtil.getIntOr(target.progress, "line", 0));
            AppHelper.speak("doc_done");
        } else {
            String tempFile = (String) result;
            super.onPostExecute(tempFile);
            if (tempFile != null)
                ReaderActivity.openFile(target, tempFile);
        }
    }
}
