package app.upload;

public final class UploadPart {
    public final int partNumber;
    public boolean done;
    public long end;
    public long start;
    public String url;

    public UploadPart(int i, String str, long j, long j2, boolean z) {
        // partNumber is fixed at construction; KeyComparator sorts on it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "url");
        this.partNumber = i;
        this.url = str;
        this.start = j;
        this.end = j2;
        this.done = z;
    }
}
