package app.binding;

/** Stand-in for a Play services GmsClient (not served): its connected service interface. */
public class ApiConfig {
    public Object service;

    public Object getService() {
        return service;
    }
}
