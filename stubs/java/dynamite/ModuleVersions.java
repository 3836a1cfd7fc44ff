package dynamite;

import android.content.Context;

/** Stand-in for the Play services Dynamite version lookup handed to a VersionPolicy (not served). */
public interface ModuleVersions {
    int getLocalVersion(Context context, String moduleId);

    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);
}
