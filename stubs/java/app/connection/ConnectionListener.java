package app.connection;

/** Stand-in for the Play services client connection callback type (not served). */
public interface ConnectionListener {
}
