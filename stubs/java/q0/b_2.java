package q0;

import java.util.ArrayList;

/** Stand-in for a minified androidx RecyclerView internal (not served): runs one batch of moves (0), changes (1) or additions (2); the stand-in has no item animations, so the batch just ends. */
public class b_2 implements Runnable {
    public final h_2 animator;
    public final ArrayList items;
    public final int kind;

    public b_2(h_2 animator, ArrayList items, int kind) {
        this.animator = animator;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public void run() {
        items.clear();
        (kind == 0 ? animator.m : kind == 1 ? animator.n : animator.l).remove(items);
    }
}
