package app.credential;

/** Stand-in for a Play services GmsClient (not served): its connected service interface. */
public class Holder {
    public Object service;

    public Object getService() {
        return service;
    }
}
