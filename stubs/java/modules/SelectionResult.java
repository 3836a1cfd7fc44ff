package modules;

/** Stand-in for the Play services Dynamite selection result: the versions seen and the choice. */
public class SelectionResult {
    public int localVersion;
    public int remoteVersion;
    public int selection;
}
