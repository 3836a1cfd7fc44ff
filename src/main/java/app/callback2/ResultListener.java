package app.callback2;

import app.adapter.BreadcrumbReceiver;

/**
 * Callback receiving a result.
 */
public interface ResultListener {
    /**
     * Single-method interface, so a lambda can implement it.
     */
    void onResult(BreadcrumbReceiver result);
}
