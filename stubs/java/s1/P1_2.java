package s1;

import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The upload controller and its parts. */
public class P1_2 {
    public m0_2 b;
    public n_2 d;
    public d0_2 e;
    public E1_2 f;
    public c_2 g;
    public b0_2 i;
    public t1_2 j;
    public j0_2 l;
    public final AtomicBoolean n = new AtomicBoolean();
    public int s;
    public int t;
    public final q0_2 scheduler = new q0_2();
    public final X_2 logger = new X_2();
    public final g_2 config = new g_2();

    public q0_2 c() {
        return scheduler;
    }

    public X_2 a() {
        return logger;
    }

    public g_2 d0() {
        return config;
    }

    /** The clock. */
    public Object e() {
        return this;
    }

    /** Schedules the next upload; there is nothing to upload. */
    public void N() {
    }

    /** Checks that a part was created. */
    public static void T(Object part) {
        if (part == null) {
            throw new IllegalStateException("Upload Component not created");
        }
    }
}
