/*
 * URL span that, on click, strips spaces and hyphens from its URL and hands the result to
 * AppHelper.callNumber with the owning LinkMenu's service. owner and action are fixed at
 * construction.
 */
package app.dialog;

import android.text.style.URLSpan;
import android.view.View;

import app.dallator.AppHelper;

/**
 * Span for a detected phone number. Clicking dials the URL text with spaces and hyphens removed,
 * whatever the action value; "010-1234 5678" becomes "01012345678".
 */
public final class PhoneNumberSpan extends URLSpan {
    public final int action;
    public final LinkMenu owner;

        public PhoneNumberSpan(LinkMenu owner, String url, int action) {
        super(url);
            this.action = action;
            this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            String url = getURL();
            // The character class removes every space and hyphen anywhere in the string, not just
            // at the ends; parentheses or a leading plus are kept.
            AppHelper.callNumber(owner.service, url.replaceAll("[ -]", ""));
            return;
        }
        String url = getURL();
        AppHelper.callNumber(owner.service, url.replaceAll("[ -]", ""));
    }
}
