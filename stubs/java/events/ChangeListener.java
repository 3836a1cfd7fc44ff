package events;

/** Stand-in for a library change callback (not served). */
public interface ChangeListener {
    void onChanged();
}
