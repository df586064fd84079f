// Stand-in for media3's BinarySearchSeeker.TimestampSeeker (not served in this form), under the name the code uses.
package extractor;

public interface SeekableSource {
    SeekResult seekToTime(ExtractorInput input, long targetTimeUs);

    void flush();
}
