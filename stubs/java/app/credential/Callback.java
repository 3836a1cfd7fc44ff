package app.credential;

import android.os.Binder;

import tasks.TaskSource;

/** Stand-in for a Play services identity callback binder (not served) that completes a task source. */
public class Callback extends Binder {
    public final ChannelHolder holder;
    public final TaskSource source;
    public final int kind;

    public Callback(ChannelHolder holder, TaskSource source) {
        this(holder, source, 0);
    }

    public Callback(ChannelHolder holder, TaskSource source, int kind) {
        this.holder = holder;
        this.source = source;
        this.kind = kind;
    }
}
