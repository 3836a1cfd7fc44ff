package e4;

import java.util.ArrayList;

/**
 * Stand-in for the minified OkHttp client builder. Only the settings the code copies are kept;
 * w and x are the connect and read timeouts in milliseconds, c and d the interceptor lists.
 */
public final class v_2 {
    public Object a, b, e, f_2, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, y, z, A, B, C;
    public final ArrayList c = new ArrayList();
    public final ArrayList d = new ArrayList();
    public int w = 10000;
    public int x = 10000;
}
