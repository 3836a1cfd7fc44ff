package app.measurement;

/** Stand-in for the androidx ads measurement request type (not served); no member is used. */
public final class SourcesRequest {
}
