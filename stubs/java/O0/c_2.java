package O0;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/** Stand-in for the Google sign-in result (not served): the status and the account, if any. */
public final class c_2 {
    public final Status b;
    public final GoogleSignInAccount c;

    public c_2(GoogleSignInAccount account, Status status) {
        c = account;
        b = status;
    }
}
