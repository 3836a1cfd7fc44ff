/*
 * Builds two-line list rows that pair each display name with its file name. In the sound download
 * screen, each row also gets a tap handler that plays its file. The public constructors turn
 * arrays or a directory string into lists and a File, and the private constructor stores them.
 * getView reads names and files at the same position, so files must hold at least as many entries
 * as names. play is static and shared: it resets the given player before each new source, so
 * repeated taps restart playback instead of queueing.
 */
package app.listeners;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivotro.reader.settings.SoundDownloadActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of sound files: a name over the file name. In a downloaded pack's detail list a tap plays
 * the file with the screen's player; in the file chooser the dialog's own item listener handles
 * taps.
 */
public final class FileListAdapter extends BaseAdapter {
    public final Context context;
    public final Object activity;
    public final List names;
    public final File dir;
    public final List files;

    public FileListAdapter(Context context, Object activity, String[] names, File dir, String[] files) {
        // Arrays.asList gives fixed-size views backed by the given arrays, so later writes to
        // those arrays show through in the rows.
        this(context, activity, Arrays.asList((Object[]) names), dir, Arrays.asList((Object[]) files));
    }

    public FileListAdapter(Context context, Object activity, List names, String dir, List files) {
        this(context, activity, names, new File(dir), files);
    }

    private FileListAdapter(Context context, Object activity, List names, File dir, List files) {
        this.context = context;
        this.activity = activity;
        this.names = names;
        this.dir = dir;
        this.files = files;
    }

    @Override
    public int getCount() {
        // The row count follows names, while getItem returns the file name rather than the display
        // name.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates the platform two-line layout; a recycled row has its
        // texts overwritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(names.get(position)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(files.get(position)));
        if (activity instanceof SoundDownloadActivity) {
            // The absolute path is fixed at bind time from dir and this row's file name, e.g. dir
            // /a/b and file x.ogg give /a/b/x.ogg.
            final String path = new File(dir, String.valueOf(files.get(position))).getAbsolutePath();
            // The player is read from the activity when the tap happens, not when the row is
            // bound, so a player set later is still used.
            view.setOnClickListener(v -> play(((SoundDownloadActivity) activity).player, path));
        }
        return view;
    }

    public static void play(MediaPlayer player, String path) {
        // With no player, a tap does nothing.
        if (player == null) {
            return;
        }
        try {
            // reset must come first so setDataSource is allowed on a player that has already
            // played. prepare is synchronous and blocks the calling thread until the file is
            // ready.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the player stays in whatever state the
            // failing call left it.
            e.printStackTrace();
        }
    }
}
