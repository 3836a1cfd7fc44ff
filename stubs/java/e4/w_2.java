package e4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the minified OkHttp client: the builder's settings, one letter down (client.v and
 * client.w are the connect and read timeouts in milliseconds).
 */
public final class w_2 {
    public final Object a, C, d, e_2, f_2, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, x, y, z, A, B;
    public final List b;
    public final List c;
    public final int v;
    public final int w;

    public w_2(v_2 builder) {
        a = builder.a;
        C = builder.b;
        b = Collections.unmodifiableList(new ArrayList(builder.c));
        c = Collections.unmodifiableList(new ArrayList(builder.d));
        d = builder.e;
        e_2 = builder.f_2;
        f_2 = builder.g;
        g = builder.h;
        h = builder.i;
        i = builder.j;
        j = builder.k;
        k = builder.l;
        l = builder.m;
        m = builder.n;
        n = builder.o;
        o = builder.p;
        p = builder.q;
        q = builder.r;
        r = builder.s;
        s = builder.t;
        t = builder.u;
        u = builder.v;
        v = builder.w;
        w = builder.x;
        x = builder.y;
        y = builder.z;
        z = builder.A;
        A = builder.B;
        B = builder.C;
    }
}
