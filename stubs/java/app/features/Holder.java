package app.features;

/** Stand-in for a Play services API feature (not served): a name and a version. */
public final class Holder {
    public final String name;
    public final long version;

    public Holder(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
