// Stand-in for media3's BinarySearchSeeker.TimestampSearchResult (served, but with a private constructor),
// under the name the code uses. Type -1 overestimated, -2 underestimated, 0 target found.
package extractor;

public class SeekResult {
    public static final SeekResult NOT_FOUND = new SeekResult(-3, -9223372036854775807L, -1);

    public final int type;
    public final long timestamp;
    public final long offset;

    public SeekResult(int type, long timestamp, long offset) {
        this.type = type;
        this.timestamp = timestamp;
        this.offset = offset;
    }
}
