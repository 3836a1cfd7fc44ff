package app.common;

/** Stand-in for the Play services ConnectionResult (not served): a status code. */
public class ResultWrapper {
    public final int code;

    public ResultWrapper(int code) {
        this.code = code;
    }
}
