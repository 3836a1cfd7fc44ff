package dynamite;

import android.content.Context;

/** Stand-in for the Play services Dynamite module version-selection policy (not served). */
public interface VersionPolicy {
    modules.SelectionResult selectModule(Context context, String moduleId, ModuleVersions versions);
}
