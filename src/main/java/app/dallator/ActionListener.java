package app.dallator;

/**
 * Receives a click on a countdown row: the clicked view's id and the row's entry.
 */
public interface ActionListener {
  void onActionClick(int viewId, CountDownEntry item);
}
