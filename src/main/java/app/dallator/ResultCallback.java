/*
 * Single-method callback through which asynchronous requests hand back their outcome as one
 * string.
 */
package app.dallator;

/**
 * Receives the text of a finished request (a server reply, a downloaded path or a translation).
 */
public interface ResultCallback {
  void result(String result);
}
