package s1;

import android.content.ComponentName;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement service client; it never binds. */
public class r1 {
    public Object b;

    public void t(ComponentName service) {
    }

    public void i() {
    }

    public void j() {
    }

    public boolean p() {
        return false;
    }

    public W1_2 y(boolean includeAll) {
        return new W1_2();
    }

    public void w(Runnable work) {
    }
}
