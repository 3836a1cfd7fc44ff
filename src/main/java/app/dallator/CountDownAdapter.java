/*
 * Binds a list of CountDownEntry objects to list rows, reusing row views through a
 * CountDownViewHolder kept in each view's tag. Each bind attaches a fresh CountDownClickListener
 * to the action button and to the row, plus a long-press listener, so clicks reach the adapter's
 * listener with that row's entry. Callers set the items, listener and layoutResId fields after
 * construction. getView, getItem and getCount read items, not the list given to the constructor.
 */
package app.dallator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.listeners.LongPressMenuListener;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;

import java.util.List;

/**
 * 倒计时适配器
 */
public final class CountDownAdapter extends ArrayAdapter {
    /**
     * Backing list of CountDownEntry. It must be non-null before the list view asks for the count
     * or for rows.
     */
    public List items;
    /**
     * Receives row clicks. CountDownClickListener casts it to CountDownActivity.
     */
    public ActionListener listener;
    public int layoutResId;
    public CountDownAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        CountDownViewHolder holder;
        CountDownEntry entry = (CountDownEntry) items.get(position);
        if (view == null) {
            holder = new CountDownViewHolder();
            // The row is inflated without a parent, so its root view gets no layout params from
            // the list.
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            holder.container = view.findViewById(R.id.layout);
            holder.titleView = view.findViewById(R.id.title);
            holder.timeView = view.findViewById(R.id.time);
            holder.statusView = view.findViewById(R.id.status);
            holder.actionButton = view.findViewById(R.id.button1);
            view.setTag(holder);
        } else {
            holder = (CountDownViewHolder) view.getTag();
        }
        // Rows with a countDownId below 0 are shown blank and without listeners, so a recycled view
        // keeps nothing of its previous entry.
        if (entry.countDownId >= 0) {
            // The title text and its spoken description use the same string, formatted from the
            // entry's name and duration.
            holder.titleView.setText(TalkBackApplication.instance.getString(R.string.count_down_item, entry.name, entry.durationMinutes));
            holder.titleView.setContentDescription(TalkBackApplication.instance.getString(R.string.count_down_item, entry.name, entry.durationMinutes));
            // isRunning also refreshes the entry's elapsed and remaining minutes, so getTimeText
            // below shows current values.
            if (entry.isRunning()) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(entry.getTimeText());
                holder.timeView.setContentDescription(entry.getTimeText());
            } else {

                holder.actionButton.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
            }
            holder.statusView.setText(entry.getStatusText());
            holder.statusView.setContentDescription(entry.getStatusText());
            // Listeners are replaced on each bind so that a recycled row never reports an earlier
            // entry. Kind 0 is the button and kind 1 is the whole row.
            holder.actionButton.setOnClickListener(new CountDownClickListener(this, position, entry, 0));
            holder.container.setOnClickListener(new CountDownClickListener(this, position, entry, 1));
            holder.container.setOnLongClickListener(new LongPressMenuListener(this, position, entry));
        } else {
            holder.titleView.setText("");
            holder.titleView.setContentDescription(null);
            holder.actionButton.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.statusView.setText("");
            holder.statusView.setContentDescription(null);
            holder.container.setOnClickListener(null);
            holder.container.setOnLongClickListener(null);
        }
        return view;
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, not countDownId.
        return position;
    }

    @Override
    public final int getCount() {
        return items.size();
    }
}
