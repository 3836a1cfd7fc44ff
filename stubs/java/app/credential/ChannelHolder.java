package app.credential;

/** Stand-in for a Play services API status holder (not served). */
public class ChannelHolder {
}
