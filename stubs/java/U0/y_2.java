package U0;

import android.text.TextUtils;

import com.google.android.gms.common.api.Status;

/** Stand-in for the Play services precondition and exception helpers (not served). */
public final class y_2 {
    private y_2() {
    }

    public static <T> T g(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    public static String d(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static void a(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The API exception for a failed status. */
    public static Exception k(Status status) {
        return new S0.e(status);
    }
}
