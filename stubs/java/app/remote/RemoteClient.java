package app.remote;

/** Stand-in for a Play services GmsClient (not served): its connected service interface. */
public class RemoteClient {
    public Object service;

    public Object getService() {
        return service;
    }
}
