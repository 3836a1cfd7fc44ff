/*
 * Applies the text-to-speech voice chosen in a RadioGroup of VoicerActivity, using the checked id
 * as a position in the NodeTree's nodes list of ResultInfo entries. A dallator voice whose zip is
 * missing starts a download and stops there. Otherwise the choice is logged, cached in
 * AppSettings.voiceCache at the activity's voiceIndex and saved as two preferences. If the service
 * instance exists, it is told to switch voices. Every path ends by passing the entry's heading to
 * onInfoReceived.
 */
package app.listeners;

import android.widget.RadioGroup;

import app.dallator.AppHelper;
import app.dallator.ResultInfo;
import app.dallator.StatLogger;
import app.anim.VoiceSwitchTask;
import app.camera.AppSettings;
import app.camera.ServiceActionTask;
import app.util.PathJoiner;
import app.screenshot.ScreenshotHolder;
import app.tree.NodeTree;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.TalkBackService;
import com.mivotro.reader.settings.VoicerActivity;

import java.io.File;

public final class VoicerSelectListener implements RadioGroup.OnCheckedChangeListener {
    public final VoicerActivity activity;
    public final NodeTree list;

    public VoicerSelectListener(VoicerActivity activity, NodeTree nodeTree) {
        this.activity = activity;
        this.list = nodeTree;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Object voiceSuffix;
        Object idSuffix;
        NodeTree nodeTree = this.list;
        // The checked id is used directly as a list position, so each radio button's id must equal
        // the position of its entry.
        ResultInfo resultInfo = (ResultInfo) nodeTree.nodes.get(checkedId);
        VoicerActivity activity = this.activity;
        // Voices whose summary starts with "dallator" need their zip in the dallator directory. If it is
        // missing, the download starts and the method returns without saving or switching the
        // voice.
        if (resultInfo.summary.startsWith("dallator")) {
            String dallatorDir = AppHelper.getDallatorDir(activity);
            // The expected file is the summary plus ".zip" in the dallator directory; for example,
            // summary "dallator_a" gives "dallator_a.zip".
            File file = new File(dallatorDir, PathJoiner.join(new StringBuilder(), resultInfo.summary, ".zip"));
            if (!file.exists()) {
                AppHelper.announceText(activity.getString(R.string.no_dallator_voicer));
                // The zip is fetched from resultInfo.extra into that path, and a ScreenshotHolder
                // with code 22 receives the result.
                AppHelper.fetchResource(resultInfo.extra, file.getAbsolutePath(), new ScreenshotHolder(dallatorDir, activity, resultInfo, 22));
                activity.onInfoReceived(((ResultInfo) nodeTree.nodes.get(checkedId)).heading);
                return;
            }
        }
        int voiceIndex = activity.voiceIndex;
        ResultInfo resultInfo2 = (ResultInfo) nodeTree.nodes.get(checkedId);
        StatLogger.logEvent(6, -1, -1, -1, voiceIndex, "tts_voicer", resultInfo2.summary, null);
        String[] voices = AppSettings.voiceCache;
        voices[voiceIndex] = resultInfo2.summary;
        TalkBackApplication talkBackApplication = TalkBackApplication.instance;
        StringBuilder sb = new StringBuilder("tts_voice");
        // Slot 0 uses the bare keys "tts_voice" and "tts_id", and any other slot appends its
        // number; slot 2, for example, gives "tts_voice2" and "tts_id2".
        if (voiceIndex == 0) {
            voiceSuffix = "";
        } else {
            voiceSuffix = Integer.valueOf(voiceIndex);
        }
        sb.append(voiceSuffix);
        AppHelper.putStringPref(talkBackApplication, sb.toString(), resultInfo2.summary);
        TalkBackApplication talkBackApplication2 = TalkBackApplication.instance;
        StringBuilder sb2 = new StringBuilder("tts_id");
        if (voiceIndex != 0) {
            idSuffix = Integer.valueOf(voiceIndex);
        } else {
            idSuffix = "";
        }
        sb2.append(idSuffix);
        // The voice code is stored as an int under the tts_id key for the same slot.
        AppHelper.putIntPref(talkBackApplication2, resultInfo2.code, sb2.toString());
        TalkBackService talkBackService = TalkBackService.instance;
        // When no service instance exists, only the cache and the preferences change.
        if (talkBackService != null) {
            String selectedVoice = voices[voiceIndex];
            // ServiceActionTask 13 is posted at once and VoiceSwitchTask 1000 ms later on the same
            // handler, so the switch runs after it.
            talkBackService.handler.post(new ServiceActionTask(talkBackService, 13));
            talkBackService.handler.postDelayed(new VoiceSwitchTask(talkBackService, voiceIndex, resultInfo2), 1000L);
        }
        activity.onInfoReceived(((ResultInfo) nodeTree.nodes.get(checkedId)).heading);
    }
}
