/*
 * One class serves many callbacks. tag picks the branch, and target is cast to the type that
 * branch expects, so a tag paired with the wrong target throws ClassCastException. result parses
 * the reply, reads its code and updates the target's data or views. onSpeechDone and onSpeechError
 * drive the virtual screen's read-all loop. Tag 12 chains into tag 11 by asking for the record
 * list again with a new handler.
 */
package app.camera;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.mivotro.reader.settings.CountDownActivity;
import com.mivotro.reader.settings.CountDownRecordActivity;
import com.mivotro.reader.settings.CountDownRecordInfoActivity;
import com.mivotro.reader.settings.DictActivity;
import com.mivotro.reader.settings.SoundDownloadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.LinkedHashMap;
import java.util.Map;

import app.adapter.ApiClient;
import app.audio.SpeechCallback;
import app.dallator.JsonUtil;
import app.dallator.RecordApi;
import app.dallator.ResultCallback;
import app.dialog.ActionDialogListener;
import app.listeners.CountDownClickListener;
import app.listeners.ItemDialogClickListener;
import app.listeners.SoundActionListener;

/**
 * Result callback by tag: 6 clipboard history cleared on the server; 8 the virtual screen's
 * automatic reading (TtsManager callback); 9 countdown saved; 10 record summary; 11 record list;
 * 12 record reassigned; 15 sound pack kicked; 16 sound pack deleted; 18 clipboard upload job;
 * 22 language backup uploaded; 23 dict.cn page turned into the JSON DictActivity reads;
 * 24 the iFlytek engine's event handler.
 */
public final class CallbackHandler implements ResultCallback, SpeechCallback {
    public final int tag;
    /**
     * Its type depends on tag: a listener object for 6, 9, 12 and 16, an activity for 8, 10, 11
     * and 23, an ApiClient for 15, and a CallbackDispatcher for 18.
     */
    public final Object target;

    public CallbackHandler(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void result(String result) {
        JSONObject json = JsonUtil.parseJsonObject(result);
        // A reply without a code gives -1, so every branch that tests code == 0 treats it as a
        // failure. Tags 10 and 11 check json for null before reading data.
        int code = JsonUtil.getIntOr(json, "code", -1);
        switch (tag) {
            case 6: {
                TalkBackService service = ((ActionDialogListener) target).owner.service;
                service.speak(service.getString(code == 0 ? R.string.shared_success : R.string.shared_fail));
                return;
            }
            case 9: {
                CountDownClickListener listener = (CountDownClickListener) target;
                CountDownActivity activity = (CountDownActivity) listener.target;
                // On success the dialog held in listener.data is closed and the countdown list is
                // requested again. On failure a toast shows the code followed by the failure
                // suffix, e.g. -1 then the suffix text.
                if (code == 0) {
                    ((AlertDialog) listener.data).dismiss();
                    activity.requestResult();
                } else {
                    Toast.makeText(activity, code + activity.getString(R.string.save_failed_suffix), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 10: {
                // One line per countdown: how many records and their total minutes.
                CountDownRecordActivity activity = (CountDownRecordActivity) target;
                // LinkedHashMap keeps countdown names in the order they first appear in data, so
                // the rows follow the server's order.
                Map<String, long[]> totals = new LinkedHashMap<>();
                JSONArray data = json == null ? null : json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject record = data.optJSONObject(i);
                    // Times parse to milliseconds, and dividing by 60000 gives whole minutes, e.g.
                    // 09:00 to 09:45 gives 45. A time that fails to parse becomes 0, so the
                    // difference can come out negative.
                    long minutes = (parseTime(record.optString("end")) - parseTime(record.optString("start"))) / 60000L;
                    long[] sum = totals.get(record.optString("name"));
                    if (sum == null) {
                        totals.put(record.optString("name"), sum = new long[2]);
                    }
                    // sum[0] counts the records and sum[1] totals their minutes; a negative
                    // duration adds 0.
                    sum[0]++;
                    sum[1] += Math.max(0L, minutes);
                }
                ViewGroup list = activity.findViewById(R.id.records_summary);
                // Old rows and names are cleared first, so a repeated reply does not add duplicate
                // rows.
                list.removeAllViews();
                activity.names.clear();
                for (Map.Entry<String, long[]> e : totals.entrySet()) {
                    // text keeps the 。 separators and goes to the click listener, while the row
                    // shows them as spaces: name A with 2 records and 30 minutes shows "A 2 次 30
                    // 分钟 ".
                    String text = e.getKey() + "。" + e.getValue()[0] + " 次。" + e.getValue()[1] + " 分钟。";
                    // names is filled in row order, so a row's index in the list matches its name.
                    activity.names.add(e.getKey());
                    TextView item = new TextView(activity);
                    item.setText(text.replace("。", " "));
                    item.setTextSize(18.0f);
                    item.setPadding(16, 16, 16, 16);
                    item.setOnClickListener(new CountDownClickListener(this, text, 1));
                    list.addView(item);
                }
                return;
            }
            case 11: {
                CountDownRecordInfoActivity activity = (CountDownRecordInfoActivity) target;
                // names and ids are parallel lists, where entry i of one belongs with entry i of
                // the other. They are therefore cleared and filled together.
                activity.names.clear();
                activity.ids.clear();
                JSONArray data = json == null ? null : json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject record = data.optJSONObject(i);
                    activity.names.add(record.optString("name") + " " + record.optString("start") + " - " + record.optString("end"));
                    activity.ids.add(record.optInt("rid"));
                }
                // A fresh adapter over the refilled names is set on each reply.
                activity.listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, activity.names));
                return;
            }
            case 12: {
                CountDownRecordInfoActivity activity = (CountDownRecordInfoActivity) ((ItemDialogClickListener) target).activity;
                // After a reassignment, the records are fetched again for the same time range, and
                // tag 11 redraws the list.
                RecordApi.checkRecord(activity.startTime, activity.endTime, new CallbackHandler(11, activity));
                return;
            }
            case 15: {
                ApiClient task = (ApiClient) target;
                SoundActionListener listener = (SoundActionListener) task.data;
                SoundDownloadActivity activity = listener.activity;
                if (code == 0) {
                    activity.flag = true;
                    Map<String, String> item = (Map<String, String>) activity.items.get(listener.index);
                    // An s_kick value of "1" means the sound is already marked. The branch flips
                    // the value and the button text, so a second press undoes the first.
                    boolean kicked = "1".equals(item.get("s_kick"));
                    Toast.makeText(activity, activity.getString(kicked ? R.string.dislike_removed : R.string.disliked), Toast.LENGTH_SHORT).show();
                    item.put("s_kick", kicked ? "0" : "1");
                    ((Button) task.state).setText(activity.getString(kicked ? R.string.dislike : R.string.disliked));
                } else {
                    Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 16: {
                SoundDownloadActivity activity = (SoundDownloadActivity) ((app.dialogs.ActionClickListener) target).data;
                Toast.makeText(activity, code == 0 ? R.string.deleted : R.string.operation_failed, Toast.LENGTH_SHORT).show();
                // The list of the user's sounds is reloaded whether the delete succeeded or not.
                SoundDownloadActivity.loadMine(activity);
                return;
            }
            case 18:
                ((CallbackDispatcher) target).result(result);
                return;
            case 23:
                ((DictActivity) target).result(dictJson(result).toString());
                return;
            default:
                // 22: the backup_success tip was already shown; 24: iFlytek events need nothing.
        }
    }

    private static long parseTime(String time) {
        // Any exception while parsing gives 0, so one bad record cannot stop the summary.
        try {
            return RecordApi.dateFormat.parse(time).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** The sections of a dict.cn page by class name, their list items, and the audio paths. */
    private static JSONObject dictJson(String html) {
        JSONObject json = new JSONObject();
        // A null page parses as empty, giving a word of "" and an empty li object.
        Document doc = Jsoup.parse(html == null ? "" : html);
        try {
            Element keyword = doc.selectFirst(".keyword");
            json.put("word", keyword == null ? "" : keyword.text());
            JSONObject li = new JSONObject();
            for (String name : new String[]{"section unfind", "layout cn", "basic clearfix", "shape", "section learn", "section sent", "section rel"}) {
                // A section is matched on its whole class attribute value, not on single class
                // names. A section with other classes added is not found and is skipped.
                Element section = doc.getElementsByAttributeValue("class", name).first();
                if (section == null) {
                    continue;
                }
                json.put(name, section.text());
                Elements items = section.select("li");
                // When a section has no li elements, its direct children stand in. Empty texts are
                // dropped, and if none remain the section's whole text becomes the only entry, so
                // each section found has at least one item.
                if (items.isEmpty()) {
                    items = section.children();
                }
                JSONArray texts = new JSONArray();
                for (Element item : items) {
                    if (!item.text().isEmpty()) {
                        texts.put(item.text());
                    }
                }
                if (texts.length() == 0) {
                    texts.put(section.text());
                }
                li.put(name, texts);
            }
            json.put("li", li);
            JSONArray fsound = new JSONArray();
            JSONArray sound = new JSONArray();
            // Each element with a naudio attribute adds its path to fsound when it has class
            // fsound, and to sound otherwise.
            for (Element audio : doc.select("[naudio]")) {
                (audio.hasClass("fsound") ? fsound : sound).put(audio.attr("naudio"));
            }
            json.put("phonetic2", new JSONObject().put("fsound", fsound).put("sound", sound));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Tag 8: the utterance is done, read the next unit of the virtual screen. */
    @Override
    public final void onSpeechDone() {
        // Other tags ignore speech events.
        if (tag == 8) {
            VirtualScreenActivity activity = (VirtualScreenActivity) target;
            // readNext touches views and activity fields, so it is run on the UI thread.
            activity.runOnUiThread(() -> readNext(activity));
        }
    }

    /** Tag 8: the utterance failed; go on the same way. */
    @Override
    public final void onSpeechError() {
        onSpeechDone();
    }

    private static void readNext(VirtualScreenActivity activity) {
        // A null speechOutputAlt means reading has already stopped, so a late callback does
        // nothing.
        if (activity.speechOutputAlt == null) {
            return;
        }
        // Stop when asked to (the two-finger double tap sets reading) or at the end of the text,
        // since selectNextUnit wraps to the last unit there instead of returning null.
        if (activity.reading || activity.editText.getSelectionEnd() >= activity.text.length()) {
            activity.speechOutputAlt.shutdown();
            activity.speechOutputAlt = null;
            // Restores the granularity that was in use before reading started.
            activity.granularity = activity.savedGranularity;
            return;
        }
        String next = VirtualScreenActivity.selectNextUnit(activity);
        if (next != null) {
            activity.speakText(next);
        } else {
            // When no unit is left, the engine reference is dropped and the granularity restored.
            activity.speechOutputAlt = null;
            activity.granularity = activity.savedGranularity;
        }
    }

    /** The analytics listener that MultiCallback kind 2 registers; no event reaches it. */
    public events.Listener eventListener;

    /**
     * Only the latest listener is kept; a second call replaces the first.
     */
    public void addEventListener(events.Listener listener) {
        eventListener = listener;
    }
}
