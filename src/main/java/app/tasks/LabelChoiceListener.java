/*
 * Handles the two clicks of the label-deleting dialogs, which share one JSON map and a key list
 * that turns list positions into keys. Kind 1 looks up the tapped key's label object and passes it
 * to LabelEdit.showLabelChoices. Kind 2 reads list as the checked flags, removes each checked key
 * from json, saves, and replaces the screen's content with a new label preference fragment.
 */
package app.tasks;

import android.content.DialogInterface;

import app.dallator.AppHelper;

import com.mivotro.reader.settings.LabelEdit;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Deleting labels: kind 1 is the app picked from the list (its labels are offered next); kind 2 is
 * the confirm button of the label choice, which removes the checked labels and saves.
 */
public final class LabelChoiceListener implements DialogInterface.OnClickListener {
    public final LabelEdit activity;
    public final Object list;
    public final JSONObject json;
    public final ArrayList keyList;
    public final int kind;

    public LabelChoiceListener(LabelEdit activity, Object list, JSONObject json, ArrayList keyList, int kind) {
        this.activity = activity;
        this.list = list;
        this.json = json;
        this.keyList = keyList;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // which is the tapped row, so keyList must follow the row order; a missing or
            // non-object entry gives null, and then nothing is shown.
            JSONObject labels = json.optJSONObject((String) keyList.get(which));
            if (labels != null)
                LabelEdit.showLabelChoices(activity, labels);
            return;
        }
        // For kind 2, list must be a boolean array whose index i names keyList entry i.
        boolean[] selected = (boolean[]) list;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i])
                json.remove((String) keyList.get(i));
        }
        AppHelper.saveLabels(activity);
        // Replacing the content with a new LabelPreferenceFragment redraws the screen after the
        // removal and save.
        activity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LabelEdit.LabelPreferenceFragment(0)).commit();
    }
}
