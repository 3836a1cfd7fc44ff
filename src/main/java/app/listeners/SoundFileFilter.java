/*
 * Filters a directory listing: kind 0 accepts names ending in mp3 or ogg, and every other kind
 * accepts only entries of dir that are directories.
 */
package app.listeners;

import java.io.File;
import java.io.FilenameFilter;

public final class SoundFileFilter implements FilenameFilter {
    public final int kind;

    public SoundFileFilter(int kind) {
        this.kind = kind;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File dir, String filename) {
        switch (this.kind) {
            case 0:
                // The suffix test has no dot and is case-sensitive, so "a.MP3" is rejected and
                // "remp3" is accepted.
                return filename.endsWith("mp3") || filename.endsWith("ogg");
            case 1:
                return new File(dir, filename).isDirectory();
            default:
                return new File(dir, filename).isDirectory();
        }
    }
}
