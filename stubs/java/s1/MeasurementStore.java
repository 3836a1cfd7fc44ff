package s1;

import android.database.sqlite.SQLiteDatabase;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. The measurement store; there is no database, so P() is false. */
public class MeasurementStore {
    public final UploadController controller;
    /** The measurement services. */
    public Object b;

    public MeasurementStore(UploadController controller) {
        this.controller = controller;
    }

    public void k() {
    }

    public void s() {
    }

    public void i() {
    }

    public void j() {
    }

    /** Whether the database is available. */
    public boolean P() {
        return false;
    }

    public SQLiteDatabase X() {
        throw new IllegalStateException("No measurement database");
    }
}
