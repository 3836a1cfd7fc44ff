/*
 * On a long press of a dictionary entry view, reads the JSON object stored as the view's tag and
 * pulls out the word and its sections. It joins them into one text and shows an eight-item menu,
 * which is handled by a DictItemClickListener carrying those values.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.dallator.JsonUtil;
import com.mivotro.reader.settings.DictActivity;

import org.json.JSONObject;

public final class DictLongClickListener implements View.OnLongClickListener {
    public final DictActivity activity;

    public DictLongClickListener(DictActivity parent) {
        activity = parent;
    }

    @Override
    public final boolean onLongClick(View v) {
        JSONObject object = (JSONObject) v.getTag();
        // A view with no tag still reports the long press as handled, but shows nothing.
        if (object == null) return true;
        String keyword = JsonUtil.getStringOr("word", object);
        String info = JsonUtil.getStringOr("basic clearfix", object);
        String shape = JsonUtil.getStringOr("shape", object);
        String meansLearn = JsonUtil.getStringOr("section learn", object);
        String meansSent = JsonUtil.getStringOr("section sent", object);
        // The five fields are joined with a blank line between each, in the order word, basic
        // info, shape, learn, sent.
        String fullText = keyword + "\n\n" + info + "\n\n" + shape + "\n\n" + meansLearn + "\n\n" + meansSent;
        DictActivity parent = this.activity;
        // The label positions 0 to 7 must stay in step with the which cases in
        // DictItemClickListener.
        new AlertDialog.Builder(parent).setItems(new String[]{
            "查看更多", "英国女声", "英国男声", "美国女声", "美国男声", "复制", "分享", "取消"
        }, new DictItemClickListener(parent, shape, object, meansLearn,
                meansSent, keyword, fullText)).create().show();
        return true;
    }
}
