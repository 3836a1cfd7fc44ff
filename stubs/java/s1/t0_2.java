package s1;

import android.content.Context;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement services and their parts. */
public class t0_2 {
    public Context b;
    public g_2 e;
    public h0_2 f_2;
    public X_2 g;
    public q0_2 h;
    public U1_2 j;
    /** The clock. */
    public Object l;
    public X0 n;
    public Upload v;

    public r1 o() {
        return new r1();
    }

    public Ids q() {
        return new Ids(b == null ? "" : b.getPackageName());
    }

    private static void check(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void i(Object part) {
        check(part);
    }

    public static void j(Object part) {
        check(part);
    }

    public static void k(Object part) {
        check(part);
    }

    public static void l(Object part) {
        check(part);
    }

    /** The batch upload scheduler. */
    public static class Upload {
        public void m(long delayMillis) {
        }
    }

    /** The app's identifiers. */
    public static class Ids {
        private final String appId;

        public Ids(String appId) {
            this.appId = appId;
        }

        public String o() {
            return appId;
        }
    }
}
