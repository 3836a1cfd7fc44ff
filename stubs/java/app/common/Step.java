package app.common;

/** Stand-in for a Play services API feature slot of a task call; no member is used. */
public final class Step {
}
