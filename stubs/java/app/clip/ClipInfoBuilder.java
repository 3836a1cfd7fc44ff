package app.clip;

import android.content.ClipDescription;
import android.net.Uri;

/** Stand-in for androidx.core's InputContentInfoCompat API 25 impl (not served). */
public class ClipInfoBuilder {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public ClipInfoBuilder(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
