package app.callback2;

import app.adapter.ResultData;

/**
 * Callback receiving a result.
 */
public interface ResultListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onResult(ResultData result);
}
