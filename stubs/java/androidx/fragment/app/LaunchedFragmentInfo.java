package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's LaunchedFragmentInfo, the record of a launched request (not served): the
 * fragment that asked and its request code.
 */
public final class LaunchedFragmentInfo {
    public final String mWho;
    public final int mRequestCode;

    public LaunchedFragmentInfo(String who, int requestCode) {
        mWho = who;
        mRequestCode = requestCode;
    }
}
