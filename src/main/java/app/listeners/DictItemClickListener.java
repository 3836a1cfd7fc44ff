/*
 * Acts on the item picked from the word menu that DictLongClickListener builds, and uses the item
 * position as a command. Position 0 opens a scrollable detail dialog. Positions 1 to 4 play one of
 * four recordings listed under the word's phonetic2 data. Positions 5 and 6 copy or share the
 * combined fullText, and position 7 closes the menu. Every value it needs is captured in the
 * constructor.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import app.dallator.AppHelper;
import app.dallator.JsonUtil;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.DictActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class DictItemClickListener implements DialogInterface.OnClickListener {
    public final DictActivity activity;
    public final String shape;
    public final JSONObject info;
    public final String meansLearn;
    public final String meansSent;
    public final String keyword;
    /**
     * The combined word text used by the copy and share items.
     */
    public final String fullText;

    public DictItemClickListener(DictActivity parent, String shape, JSONObject info, String
            meansLearn, String meansSent, String keyword, String text) {
        activity = parent;
        this.shape = shape;
        this.info = info;
        this.meansLearn = meansLearn;
        this.meansSent = meansSent;
        this.keyword = keyword;
        fullText = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        View textView;
        // which is the position in the eight-label list. Positions outside 0 to 7 do nothing.
        switch (which) {
            default:
                break;
            case 7:
                dialog.dismiss();
                break;
            case 6:
                dialog.dismiss();
                AppHelper.shareText(activity, fullText);
                break;
            // The text is written to the system clipboard and also recorded with
            // AppHelper.addClipboardEntry.
            case 5:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setText(fullText);
                AppHelper.addClipboardEntry(fullText);
                break;
            case 4:
                try {
                    // Positions 1 to 4 read the two arrays under phonetic2. Position 1 plays
                    // fsound[0], 2 plays sound[0], 3 plays fsound[1] and 4 plays sound[1].
                    String sound = JsonUtil.getJsonObject("phonetic2", info).getJSONArray
                            ("sound").getString(1);
                    activity.playAudio(sound);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                try {
                    String sound = JsonUtil.getJsonObject("phonetic2", info).getJSONArray
                            ("fsound").getString(1);
                    activity.playAudio(sound);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try {
                    String sound = JsonUtil.getJsonObject("phonetic2", info).getJSONArray
                            ("sound").getString(0);
                    activity.playAudio(sound);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                try {
                    String sound = JsonUtil.getJsonObject("phonetic2", info).getJSONArray
                            ("fsound").getString(0);
                    activity.playAudio(sound);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, ex.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 0:
                // Each section becomes a text item tagged with the word's JSON. Each gets an
                // ItemTextClickListener with its own index, 0 for shape, 1 for meansLearn and 2
                // for meansSent.
                LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.VERTICAL);
                textView = activity.addTextItem(container, shape, new ItemTextClickListener(0));
                textView.setTag(info);
                // 0xFF888888 is an opaque mid grey in ARGB.
                activity.addDivider(container, 0xFF888888);
                textView = activity.addTextItem(container, meansLearn, new ItemTextClickListener
                        (1));
                textView.setTag(info);
                activity.addDivider(container, 0xFF888888);
                textView = activity.addTextItem(container, meansSent, new ItemTextClickListener(2));
                textView.setTag(info);
                ScrollView scrollView = new ScrollView(activity);
                scrollView.addView(container);
                (new AlertDialog.Builder(activity).setTitle(keyword).setView(scrollView)
                        .setPositiveButton(R.string.button_ok, null)).create().show();
                break;
        }
    }
}
