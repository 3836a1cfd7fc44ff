package app.listeners;

import android.view.View;

import app.adapter.ApiClient;
import app.dallator.TranslatedResources;

import com.mivotro.reader.settings.LangDownloadActivity;

/**
 * Like (type 0) or kick (type 1) button of a language's detail dialog. A like is sent as "act"
 * type 1 and answered by ApiClient kind 2; a kick goes through ApiClient kind 3, which sends "act"
 * type 2. Both toggle the row's state and the button text.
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
        if (type == 0) {
            TranslatedResources.reportLanguageSetting(id, 1, new ApiClient(view, 2, this));
        } else {
            new ApiClient(view, 3, this).result(null);
        }
    }
}
