package s1;

/** Stand-in for a minified Firebase/Play services measurement internal (not served); analytics records nothing. A batch of events; no member is used. */
public class EventBatch {
}
