package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A measurement task; there is nothing to do. */
public class m1_2 implements Runnable {
    public final r1 store;
    public final W1_2 batch;
    public final int kind;

    public m1_2(r1 store, W1_2 batch, int kind) {
        this.store = store;
        this.batch = batch;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
