package s1;

import android.os.Bundle;
import android.util.SparseArray;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The persisted measurement state. */
public class PersistedState {
    public final Flag t = new Flag();
    public final Store o = new Store();
    private final SparseArray uriSources = new SparseArray();

    public SparseArray o() {
        return uriSources;
    }

    /** A stored flag. */
    public static class Flag {
        public boolean value;

        public void b(boolean value) {
            this.value = value;
        }
    }

    /** A stored bundle. */
    public static class Store {
        public Bundle value;

        public void B(Bundle value) {
            this.value = value;
        }
    }
}
