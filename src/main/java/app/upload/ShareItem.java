package app.upload;

public final class ShareItem {
    public final int kind;
    public boolean flagged;
    public long duration;
    public long size;
    public String url;

    public ShareItem(int i, String str, long j, long j2, boolean z) {
        // kind is fixed at construction; KeyComparator sorts on it.
        Ha.i_2.f(str, "url");
        this.kind = i;
        this.url = str;
        this.size = j;
        this.duration = j2;
        this.flagged = z;
    }
}
