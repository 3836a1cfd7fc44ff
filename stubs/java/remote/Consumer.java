// Stand-in for the Play services RemoteCall interface (not served): runs a call on a client.
package remote;

public interface Consumer {
    void accept(Object client, Object taskSource);
}
