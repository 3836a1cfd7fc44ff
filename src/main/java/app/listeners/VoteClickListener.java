/*
 * Sends a language vote with this button's type to TranslatedResources.reportLanguageSetting. The
 * reply goes to an ApiClient of kind 2 for type 0 and kind 3 for any other type, which is given
 * the view and this listener. index is stored but not read here.
 */
package app.listeners;

import android.view.View;

import app.adapter.ApiClient;
import app.dallator.TranslatedResources;

import com.mivotro.reader.settings.LangDownloadActivity;

/**
 * Like (type 0) or kick (type 1) button of a language's detail dialog: "act" with that type. The
 * like is answered by ApiClient kind 2; the kick by ApiClient kind 3, which follows up with "act"
 * type 2 and CallbackDispatcher 15. Both toggle the row's state and the button text.
 */
public final class VoteClickListener implements View.OnClickListener {
    public final LangDownloadActivity activity;
    public final int index;
    public final long id;
    public final int type;

    public VoteClickListener(LangDownloadActivity activity, int index, long id, int type) {
        this.activity = activity;
        this.index = index;
        this.id = id;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        TranslatedResources.reportLanguageSetting(id, type, new ApiClient(view, type == 0 ? 2 : 3, this));
    }
}
