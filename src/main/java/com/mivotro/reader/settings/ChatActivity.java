/*
 * Chat screen for an AI assistant. onCreate builds the message list and shows a greeting, or a
 * login prompt with sending disabled when no login token is stored. onClick echoes the user's
 * text, sends it through AppHelper.requestAuthorized with this activity as callback, shows a
 * waiting line and schedules timeoutTask. result removes the waiting line and appends either the
 * answer or a message for the error code. The querying flag allows one request at a time, a long
 * press on a message opens an action menu, and export to a file is finished in onActivityResult.
 */
package com.mivotro.reader.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import app.dallator.TokenStore;
import app.dialogs.ActionClickListener;
import app.tasks.TaskRunnable;

import adapters.MessageAdapter;

import com.mivotro.reader.R;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Set to false just before timeoutTask is scheduled, and set to true by result and by
     * onDestroy.
     */
    public boolean destroyed;
    public EditText inputText;
    public MessageAdapter adapter;
    public Button sendButton;
    public ListView messageList;
    public String userName = "";
    /**
     * True from sending until result runs, and while it is set onClick refuses new input.
     */
    public boolean querying;
    /**
     * Text that onActivityResult writes to the chosen file.
     */
    public String exportText;

    public final Handler handler = new Handler();
    public final TaskRunnable timeoutTask = new TaskRunnable(6, this);

    /**
     * Adds the line, passes it to AppHelper.announceText, and scrolls to the newest item at index
     * count - 1.
     */
    public final void appendMessage(String result) {
        adapter.add(result);
        AppHelper.announceText(result);
        messageList.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View view) {
        String txt = inputText.getText().toString();
        // Empty input is rejected first, then a pending request, and only after both checks is
        // anything sent.
        if (txt.length() == 0) {
            Toast.makeText(this, "输入内容为空", Toast.LENGTH_SHORT).show();
        } else if (querying) {
            Toast.makeText(this, "正在查询，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            querying = true;
            // The echoed line gets a name prefix only when a name is stored: name "Ann" with text
            // "hi" shows "Ann:", a newline, then "hi".
            if (TextUtils.isEmpty(userName))
                adapter.add(txt);
            else
                adapter.add(userName + ":\n" + txt);

            long sendTime = System.currentTimeMillis();

            HashMap<String, Object> param = new HashMap<>();
            param.put("txt", txt);

            AppHelper.requestAuthorized(180000, "xz_chat.php", "send", param, this);
            inputText.setText("");
            // This waiting line is later removed in result by its exact text, so both strings must
            // stay identical.
            appendMessage("正在查询，请稍后");

            destroyed = false;
            // timeoutTask runs 5000 ms after sending, and destroyed is cleared first so that the
            // new request starts out as pending.
            handler.postDelayed(timeoutTask, 5000L);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ai_chat);
        messageList = (ListView) findViewById(R.id.message_list);
        List<String> messages = new ArrayList<>();
        adapter = new MessageAdapter(this, R.layout.item_ai_chat_message, R.id.text, messages);
        messageList.setAdapter(adapter);
        messageList.setOnItemLongClickListener(this);

        inputText = (EditText) findViewById(R.id.input_text);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        // With no login token the send button is disabled and only the login prompt is shown,
        // instead of the greeting.
        if (TextUtils.isEmpty(TokenStore.getLoginToken())) {
            sendButton.setEnabled(false);
            appendMessage("请先登录再使用小智AI助理");
        } else {
            String msg = "嗨，我是你的人工智能助理——小智，我可以帮你解答各种问题，还可以陪你聊天。知识科普、技术问答、技能学习都是我的拿手好戏哦，快来问我吧。";
            appendMessage(msg);
        }
        // The name is read after the greeting is shown, so it only affects lines the user sends.
        userName = AppHelper.getStringPref(this, "KEY_USER_NAME", "");
    }


    /**
     * Both flags are cleared first, so a new question can be sent after either a normal reply or
     * an error reply.
     */
    @Override
    public final void result(String result){
        destroyed = true;
        querying = false;
        adapter.remove("正在查询，请稍后");
        JSONObject data = JsonUtil.extractJsonObject(result);
        // A reply with no code field reads as 0 and is shown as an answer. When end equals 1, a
        // note that the answer passed the maximum length is added after the text.
        int code = JsonUtil.getIntOr(data, "code", 0);
        switch (code) {
            case 0:
                String txt = JsonUtil.getStringOr("data", data);
                int end = JsonUtil.getIntOr(data, "end", 0);
                StringBuilder sb = new StringBuilder();
                sb.append("小智AI助理:\n");
                sb.append(txt);
                if (end == 1)
                    sb.append("\n答案超过最大长度");
                adapter.add(sb.toString());
                AppHelper.announceText(txt);
                messageList.setSelection(adapter.getCount() - 1);
                break;
            // Each nonzero code maps to a fixed message from the table below: for example, -13
            // shows the balance message, and a code not in the table, such as -5, shows the
            // generic error. The assistant label is put before the message.
            default:
                // -15 提问内容长度太长
                // -14 提问内容长度太短
                // -13 提问字数余额不足
                // -12 提问内容包含敏感词
                // -11 未提供txt字段内容
                // -100 网络连接超时
                // -101 网络连接出错
                // -1002 账号状态出错
                // 其他 错误
                if (code == -1002) {
                    txt = "账号状态出错";
                } else if (code == -101) {
                    txt = "网络连接出错";
                } else if (code == -11) {
                    txt = "未提供txt字段内容";
                } else if (code == -12) {
                    txt = "提问内容包含敏感词";
                } else if (code == -13) {
                    txt = "提问字数余额不足";
                } else if (code == -14) {
                    txt = "提问内容长度太短";
                } else if (code == -15) {
                    txt = "提问内容长度太长";
                } else if (code == -100) {
                    txt = "网络连接超时";
                } else {
                    txt = "其他错误";
                }
                adapter.add("小智AI助理:\n" + txt);
                AppHelper.announceText(txt);
                messageList.setSelection(adapter.getCount() - 1);
                break;
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is always shown in the action bar, and onOptionsItemSelected matches it by
        // that id.
        menu.add(0, 0, 0, "英语学习模式").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        showMessageActions(adapterView, view, position, id);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3333 is handled here, and every other result passes through unchanged.
        if (requestCode == 3333) {
            boolean saved = false;
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // The stream is closed in finally even if the write throws. Success is
                        // announced only after the write; a cancelled picker, a null uri, a null
                        // stream or an exception all end in the failure announcement.
                        OutputStream os = getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            try {
                                // getBytes() encodes with the platform default charset.
                                os.write(exportText.getBytes());
                            } finally {
                                os.close();
                            }
                            AppHelper.announceText(getString(R.string.exported));
                            saved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!saved) {
                AppHelper.announceText(getString(R.string.export_fail));
            }
        }
    }
    

    /**
     * Offers five choices. ActionClickListener receives the pressed position and this activity,
     * and acts on the chosen index.
     */
    private void showMessageActions(final AdapterView<?> adapterView, final View view, final int position, long id) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String[] selects = {"保存到文件", "复制", "分享", "提取链接", "取消"};
        alert.setItems(selects, new ActionClickListener(position, 1,this));
        alert.create().show();


    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Opens DictActivity for the single added item, then still passes the item to super.
        if (item.getItemId() == 0) {
            Intent intent = new Intent(this, DictActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
