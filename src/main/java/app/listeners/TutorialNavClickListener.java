/*
 * Moves through the pages of TutorialsActivity, using its pageIndex as a shared cursor into titles
 * and bodyTexts. Action 0 is next: on the last page it closes the task and opens CoursesActivity;
 * otherwise it moves forward. Action 1 is previous, and any other action leaves for
 * TalkBackPreferencesActivity. After each page move, the title, body text, button labels, button
 * visibility and the tts_settings view are updated, the body text is announced, and an event is
 * logged.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.dallator.AppHelper;
import app.dallator.StatLogger;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackPreferencesActivity;
import com.mivotro.reader.settings.CoursesActivity;
import com.mivotro.reader.settings.TutorialsActivity;

public final class TutorialNavClickListener implements View.OnClickListener {
    public final int action;
    public final TutorialsActivity activity;

    public TutorialNavClickListener(TutorialsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        TutorialsActivity activity = this.activity;
        switch (action) {
            case 0:
                int current = activity.pageIndex;
                // The last-page check runs before the increment, so next on the final page,
                // labelled finish, ends the tutorial instead of reading past the end of bodyTexts.
                if (current == activity.bodyTexts.length - 1) {
                    activity.finishAndRemoveTask();
                    activity.startActivity(new Intent(activity, CoursesActivity.class));
                    StatLogger.logEvent(1, 0, 2, -1, -1, null, null, null);
                    return;
                }
                StatLogger.logEvent(1, 0, 5, current, -1, null, null, null);
                activity.pageIndex++;
                // After a forward step there is always an earlier page, so prev is shown.
                activity.findViewById(R.id.prev).setVisibility(View.VISIBLE);
                // With four pages, moving from index 2 to 3 changes the next label to finish.
                if (activity.pageIndex == activity.bodyTexts.length - 1) {
                    ((TextView) activity.findViewById(R.id.next)).setText(activity.getString(R.string.finish));
                }
                // The tts_settings view is visible only on page index 2, the third page, and
                // hidden on every other page.
                if (activity.pageIndex == 2) {
                    activity.findViewById(R.id.tts_settings).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.tts_settings).setVisibility(View.GONE);
                }
                int nextPage = activity.pageIndex;
                String[] nextTitles = activity.titles;
                activity.setTitle(nextTitles[nextPage]);
                ((TextView) activity.findViewById(R.id.bodyText)).setText(activity.bodyTexts[activity.pageIndex]);
                // The new page's body text is spoken as well as shown.
                AppHelper.announceText(activity.bodyTexts[activity.pageIndex]);
                StatLogger.logEvent(1, 0, 6, activity.pageIndex, -1, null, null, null);
                return;
            case 1:
                StatLogger.logEvent(1, 0, 4, activity.pageIndex, -1, null, null, null);
                // There is no lower bound check here; prev is hidden at index 0, and that is what
                // keeps pageIndex from dropping below 0.
                activity.pageIndex--;
                // Going back from the last page restores the next button and its label.
                activity.findViewById(R.id.next).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.next)).setText(activity.getString(R.string.next));
                if (activity.pageIndex == 0) {
                    activity.findViewById(R.id.prev).setVisibility(View.GONE);
                }
                if (activity.pageIndex == 2) {
                    activity.findViewById(R.id.tts_settings).setVisibility(View.VISIBLE);
                } else {
                    activity.findViewById(R.id.tts_settings).setVisibility(View.GONE);
                }
                int prevPage = activity.pageIndex;
                String[] prevTitles = activity.titles;
                activity.setTitle(prevTitles[prevPage]);
                ((TextView) activity.findViewById(R.id.bodyText)).setText(activity.bodyTexts[activity.pageIndex]);
                AppHelper.announceText(activity.bodyTexts[activity.pageIndex]);
                StatLogger.logEvent(1, 0, 6, activity.pageIndex, -1, null, null, null);
                return;
            default:
                // The task is removed first, then the preferences screen is started.
                activity.finishAndRemoveTask();
                activity.startActivity(new Intent(activity, TalkBackPreferencesActivity.class));
                StatLogger.logEvent(1, 0, 3, activity.pageIndex, -1, null, null, null);
                return;
        }
    }
}
