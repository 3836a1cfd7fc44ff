package measurement;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play services measurement flag registry (not served): it holds no flags. */
public final class Flags {
    public static List list = new ArrayList();

    private Flags() {
    }
}
