// Stand-in for media3's RangedUri (media3-exoplayer-dash is not served): a byte range of a URI.
package r1;

public final class j_2 {
    public final String referenceUri;
    public final long start;
    public final long length;

    public j_2(String referenceUri, long start, long length) {
        this.referenceUri = referenceUri;
        this.start = start;
        this.length = length;
    }
}
