package app.client;

import app.connection.LogSink;

/** Stand-in for a Play services client connection (not served). */
public class ClientHolder {
    public final LogSink sink = new LogSink();
    public boolean connected;

    public void disconnect() {
        connected = false;
    }
}
