package app.backend;

/** Stand-in for the Firebase transport backend registry (not served). */
public class BackendSource {
}
