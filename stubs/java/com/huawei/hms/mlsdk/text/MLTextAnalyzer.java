// Stand-in for Huawei HMS ML Kit's on-device text analyzer (not served by any registry). It hands
// recognition on to Debian's tesseract-ocr: the frame is written to a temporary PNG, read with
// `tesseract in.png stdout -l <lang> --dpi 300 tsv` (a fixed dpi: tesseract's own estimate finds an
// empty page in screenshots with large text), and blocks (level 2 rows), lines (level 4) with their
// boxes and line text (level 5 words) are built from the TSV. Runs on a worker thread; the Task
// reports on the main looper.
package com.huawei.hms.mlsdk.text;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextBlock;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextLine;
import com.huawei.hms.mlsdk.text.entity.textplate.impl.MLTextPlate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MLTextAnalyzer {
    private final String language;

    private MLTextAnalyzer(String language) {
        this.language = language;
    }

    public Task<MLText> asyncAnalyseFrame(MLFrame frame) {
        TaskCompletionSource<MLText> source = new TaskCompletionSource<>();
        Bitmap bitmap = frame.getPreviewBitmap();
        new Thread(() -> {
            try {
                source.setResult(analyse(bitmap, tesseractLanguage(language)));
            } catch (Exception e) {
                source.setException(e);
            }
        }, "ml-text").start();
        return source.getTask();
    }

    /** "zh" reads Simplified Chinese and Latin text; every other setting reads English. */
    static String tesseractLanguage(String language) {
        return language != null && language.startsWith("zh") ? "chi_sim+eng" : "eng";
    }

    static MLText analyse(Bitmap bitmap, String lang) throws Exception {
        File png = File.createTempFile("mltext", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IllegalStateException("bitmap could not be written");
                }
            }
            Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", lang, "--dpi", "300", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<String> rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = reader.readLine()) != null; ) {
                    rows.add(row);
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException("tesseract exited with " + process.exitValue());
            }
            return parseTsv(rows);
        } finally {
            png.delete();
        }
    }

    static MLText parseTsv(List<String> rows) {
        Map<String, Rect> blockBoxes = new LinkedHashMap<>();
        Map<String, Map<String, Rect>> lineBoxes = new LinkedHashMap<>();
        Map<String, StringBuilder> lineTexts = new LinkedHashMap<>();
        for (String row : rows) {
            String[] f = row.split("\t", -1);
            if (f.length < 12 || !f[0].matches("\\d+")) {
                continue;
            }
            int level = Integer.parseInt(f[0]);
            String block = f[1] + "." + f[2];
            String line = block + "." + f[3] + "." + f[4];
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
            if (level == 2) {
                blockBoxes.put(block, box);
                lineBoxes.put(block, new LinkedHashMap<>());
            } else if (level == 4 && lineBoxes.containsKey(block)) {
                lineBoxes.get(block).put(line, box);
                lineTexts.put(line, new StringBuilder());
            } else if (level == 5 && lineTexts.containsKey(line)) {
                String word = f[11].trim();
                if (word.isEmpty()) {
                    continue;
                }
                StringBuilder text = lineTexts.get(line);
                // Chinese words are joined without the spaces tesseract puts between characters.
                if (text.length() > 0 && !(isCjk(text.charAt(text.length() - 1)) && isCjk(word.charAt(0)))) {
                    text.append(' ');
                }
                text.append(word);
            }
        }
        List<MLTextBlock> blocks = new ArrayList<>();
        for (Map.Entry<String, Rect> block : blockBoxes.entrySet()) {
            List<MLTextLine> lines = new ArrayList<>();
            StringBuilder blockText = new StringBuilder();
            for (Map.Entry<String, Rect> line : lineBoxes.get(block.getKey()).entrySet()) {
                String text = lineTexts.get(line.getKey()).toString();
                if (!text.isEmpty()) {
                    lines.add(new MLTextLine(line.getValue(), text));
                    blockText.append(blockText.length() > 0 ? "\n" : "").append(text);
                }
            }
            if (!lines.isEmpty()) {
                blocks.add(new MLTextBlock(block.getValue(), blockText.toString(), lines));
            }
        }
        return new MLText(new MLTextPlate(blocks));
    }

    private static boolean isCjk(char c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN || Character.isIdeographic(c)
                || (c >= '\u3000' && c <= '\u303f') || (c >= '\uff00' && c <= '\uffef');
    }

    /** Builds an analyzer for one recognition language ("zh", "en", …). */
    public static class Factory {
        private String language = "zh";

        public Factory setLanguage(String language) {
            this.language = language;
            return this;
        }

        public MLTextAnalyzer create() {
            return new MLTextAnalyzer(language);
        }
    }
}
