package app.binder;

/** Stand-in for a Play services API client (not served) a request is sent through. */
public class RequestTarget {
}
