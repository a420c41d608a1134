/*
 * One byte range of a download, with the file its bytes go to and an optional meta file for its
 * progress. A task that uses a single part passes null for the meta file.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import java.io.File;

/**
 * Bytes start..end (inclusive) of the file, and the meta file that keeps how far they are done.
 */
public class FilePart {
    public final int index;
    public final long start;
    public final long end;
    public final File file;
    public final File metaFile;

    public FilePart(int index, long start, long end, File file, File metaFile) {
        this.index = index;
        this.start = start;
        this.end = end;
        this.file = file;
        this.metaFile = metaFile;
    }

    /**
     * The bounds are inclusive, so 0..99 is 100 bytes, and a whole file of length L is 0..L-1.
     */
    public long getLen() {
        return end - start + 1;
    }
}
