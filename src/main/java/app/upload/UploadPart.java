/*
 * Holds one part of a stored upload: its number, target URL, byte range from start up to but not
 * including end, and whether it has finished.
 */
package app.upload;

public final class UploadPart {
    public final int partNumber;
    public boolean done;
    public long end;
    public long start;
    public String url;

    public UploadPart(int partNumber, String url, long start, long end, boolean done) {
        // partNumber is fixed at construction; KeyComparator sorts on it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        this.partNumber = partNumber;
        this.url = url;
        this.start = start;
        this.end = end;
        this.done = done;
    }
}
