/*
 * Holds a countdown row's views, found once in CountDownAdapter.getView and kept in the view's
 * tag.
 */
package app.dallator;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CountDownViewHolder {
    public RelativeLayout container;
    public Button actionButton;
    public TextView titleView;
    public TextView timeView;
    public TextView statusView;
}
