/*
 * Runs a dictionary lookup chat. Each search echoes the query as a block in resultLayout and sends
 * it with AppHelper.fetchJson; result parses a reply string and appends another block. A reply is
 * shown as clickable translations, as clickable suggestions when the word was not found, or as a
 * basic entry that may start pronunciation audio through the single MediaPlayer. The querying
 * flag, set in onClick and cleared in result, allows one request at a time. The options menu opens
 * a dialog for the auto-speak and speaker preferences that result reads.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mivotro.reader.R;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.TokenStore;
import app.dallator.TranslationHelper;
import app.camera.CallbackHandler;
import app.listeners.CountDownClickListener;
import app.listeners.DictLongClickListener;
import app.listeners.LongPressMenuListener;
import app.listeners.DictSettingsCheckListener;
import app.listeners.DictWordClickListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DictActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded from KEY_USER_NAME in onCreate. When non-empty, it prefixes each echoed query with
     * the name, a colon and a newline.
     */
    public String userName = "";
    public LinearLayout resultLayout;
    public EditText input;
    /**
     * Stays true from a sent request until result runs, and onClick refuses new queries meanwhile.
     */
    public boolean querying;
    public Button searchButton;
    public final Handler mainHandler = new Handler();
    /**
     * One player serves every pronunciation: playAudio resets it before each new source, and
     * onDestroy releases it.
     */
    public final MediaPlayer player;

    public DictActivity() {
        new HashMap<>();
        player = new MediaPlayer();
    }

    @Override
    public final void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /**
     * The divider is full width and 4 pixels tall, since LayoutParams sizes are in pixels.
     */
    public final void addDivider(LinearLayout linearLayout, int color) {
        View view = new View(this);
        view.setBackgroundColor(color);
        linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4));
    }

    /**
     * Every item gets the same DictLongClickListener; callers needing another long-press action
     * replace it on the returned view, as the translation rows do.
     */
    public final TextView addTextItem(LinearLayout linearLayout, String str, View.OnClickListener onClickListener) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(18.0f);
        textView.setOnClickListener(onClickListener);
        textView.setOnLongClickListener(new DictLongClickListener(this));
        linearLayout.addView(textView);
        return textView;
    }

    /**
     * The given string is appended to a fixed base address, so callers pass only the recording's
     * relative part. reset() first returns the shared player to the idle state, which
     * setDataSource requires after an earlier clip.
     */
    public final void playAudio(String str) {
        MediaPlayer mediaPlayer = player;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource("http://audio.dict.cn/" + str);
            // The recording loads off the main thread and plays once it is ready; a failed load
            // shows a toast, like the catch below.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(this, "MediaPlayer error " + what, Toast.LENGTH_SHORT).show();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Covers errors thrown synchronously, such as by setDataSource, and shows the
            // exception text itself.
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each block is a divider plus a one-item row with no click action. It is used for the
     * greeting, the login prompt and the echoed queries.
     */
    public final void addResultBlock(String text) {
        addDivider(resultLayout, Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(this);
        addTextItem(linearLayout, text, null);
        resultLayout.addView(linearLayout);
    }

    /**
     * The checks run in order: empty input first, then a request already in progress. Each shows a
     * toast and sends nothing.
     */
    @Override
    public void onClick(View view) {
        String str = input.getText().toString();
        if (str.length() == 0) {
            Toast.makeText(this, "输入内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (querying) {
            Toast.makeText(this, "正在查询，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before sending, so a second tap while waiting is refused.
        querying = true;
        if (TextUtils.isEmpty(userName)) {
            addResultBlock(str);
        } else {
            addResultBlock(userName + ":\n" + str);
        }
        long currentTimeMillis = System.currentTimeMillis();
        int i = TranslationHelper.sessionCount;
        // The edit box is cleared right after the call, not when the reply arrives.
        AppHelper.fetchJson("http://dict.cn/", str, new CallbackHandler(23, this));
        input.setText("");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dict);

        resultLayout = findViewById(R.id.result_layout);
        input = findViewById(R.id.edit_text);
        Button button = findViewById(R.id.btn_search);
        searchButton = button;
        button.setOnClickListener(this);
        // Without a login token the search button is disabled, so onClick cannot start a query,
        // and a prompt replaces the greeting.
        if (TextUtils.isEmpty(TokenStore.getLoginToken())) {
            searchButton.setEnabled(false);
            addResultBlock("请先登录再使用小智AI助理");
        } else {
            addResultBlock("嗨，我是你的人工智能助理——小智，我可以帮你学习英语");
        }
        userName = AppHelper.getStringPref(this, "KEY_USER_NAME", "");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item with id 0. onOptionsItemSelected never checks the id, so selecting
        // any item opens the settings dialog.
        menu.add(0, 0, 0, "设置").setShowAsAction(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("自动朗读");
        checkBox.setChecked(AppHelper.getBooleanPref(this, "KEY_Dict_Auto_Speak", true));
        checkBox.setOnCheckedChangeListener(new DictSettingsCheckListener(this, 0));
        linearLayout.addView(checkBox);
        RadioGroup radioGroup = new RadioGroup(this);
        RadioButton radioButton = new RadioButton(this);
        radioButton.setText("英国女声");
        radioGroup.addView(radioButton);
        RadioButton radioButton2 = new RadioButton(this);
        radioButton2.setText("英国男声");
        radioGroup.addView(radioButton2);
        RadioButton radioButton3 = new RadioButton(this);
        radioButton3.setText("美国女声");
        radioGroup.addView(radioButton3);
        RadioButton radioButton4 = new RadioButton(this);
        radioButton4.setText("美国男声");
        radioGroup.addView(radioButton4);
        // Stored speakers 0 to 3 check the radio buttons in the order they were added; any other
        // value leaves none checked.
        int speaker = AppHelper.getIntPref(this, "KEY_Dict_Speaker", 0);
        if (speaker != 0) {
            if (speaker != 1) {
                if (speaker != 2) {
                    if (speaker == 3) {
                        radioButton4.setChecked(true);
                    }
                } else {
                    radioButton3.setChecked(true);
                }
            } else {
                radioButton2.setChecked(true);
            }
        } else {
            radioButton.setChecked(true);
        }
        // Listeners are attached after the saved choice is restored with setChecked, so the
        // restore does not trigger them.
        radioButton.setOnCheckedChangeListener(new DictSettingsCheckListener(this, 1));
        radioButton2.setOnCheckedChangeListener(new DictSettingsCheckListener(this, 2));
        radioButton3.setOnCheckedChangeListener(new DictSettingsCheckListener(this, 3));
        radioButton4.setOnCheckedChangeListener(new DictSettingsCheckListener(this, 4));
        linearLayout.addView(radioGroup);
        // The positive button has no listener and only closes the dialog.
        new AlertDialog.Builder(this).setTitle("自动朗读设置").setView(linearLayout).setPositiveButton("完成", null).create().show();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Clears querying first, so the next search is allowed even if parsing fails below. The
     * display is chosen by which field is non-empty: translations ("layout cn") take priority over
     * suggestions ("section unfind"). The basic entry is the fallback even when "basic clearfix"
     * is empty.
     */
    @Override
    public final void result(String str) {
        querying = false;
        JSONObject json = JsonUtil.extractJsonObject(str);
        JsonUtil.getStringOr("word", json);
        String unfound = JsonUtil.getStringOr("section unfind", json);
        String translations = JsonUtil.getStringOr("layout cn", json);
        String basic = JsonUtil.getStringOr("basic clearfix", json);
        JsonUtil.getStringOr("shape", json);
        JsonUtil.getStringOr("section learn", json);
        JsonUtil.getStringOr("section sent", json);
        JsonUtil.getStringOr("section rel", json);
        if (!TextUtils.isEmpty(translations)) {
            addDivider(resultLayout, Color.WHITE);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            try {
                // The rows come from the array under "li", not from the string tested above. If
                // that array is missing, the exception is caught, and the empty block is still
                // added after the divider.
                JSONArray items = json.getJSONObject("li").getJSONArray("layout cn");
                for (int i = 0; i < items.length(); i++) {
                    String item = items.getString(i);
                    // Translation rows use click mode 1 and replace the default long press with a
                    // menu that receives the whole reply.
                    addTextItem(linearLayout, item, new DictWordClickListener(this, item, 1)).setOnLongClickListener(new LongPressMenuListener(this, json));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultLayout.addView(linearLayout);
        } else if (!TextUtils.isEmpty(unfound)) {
            addDivider(resultLayout, Color.WHITE);
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            try {
                JSONArray suggestions = json.getJSONObject("li").getJSONArray("section unfind");
                for (int i = 0; i < suggestions.length(); i++) {
                    String suggestion = suggestions.getString(i);
                    // Suggestion rows use click mode 0 and keep the default long-press listener.
                    addTextItem(linearLayout2, suggestion, new DictWordClickListener(this, suggestion, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultLayout.addView(linearLayout2);
        } else {
            addDivider(resultLayout, Color.WHITE);
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setOrientation(LinearLayout.VERTICAL);
            // The reply object goes to the click listener and is also stored as the view's tag.
            addTextItem(linearLayout3, basic, new CountDownClickListener(this, json, 2)).setTag(json);
            resultLayout.addView(linearLayout3);
            app.util.DelayedStep runnable = new app.util.DelayedStep(2);
            mainHandler.postDelayed(runnable, 2000L);
            try {
                // Auto-speak counts as on when the preference was never set.
                if (AppHelper.getBooleanPref(this, "KEY_Dict_Auto_Speak", true)) {
                    // Example: speaker 0 plays "fsound"[0], speaker 1 plays "sound"[0], speaker 2
                    // plays "fsound"[1], and speaker 3 plays "sound"[1].
                    int speaker = AppHelper.getIntPref(this, "KEY_Dict_Speaker", 0);
                    // even speakers use the "fsound" list, odd ones "sound"
                    playAudio(JsonUtil.getJsonObject("phonetic2", json).getJSONArray(speaker % 2 == 0 ? "fsound" : "sound").getString(speaker / 2));
                }
            } catch (Exception e) {
                // A missing "phonetic2" object, list or index throws before playAudio, so only the
                // audio is skipped.
                e.printStackTrace();
            }
        }
    }
}
