// Stand-in for media3's ExtractorInput (served, but with checked IOException), under the name the code uses.
package extractor;

public interface ExtractorInput {
    long getPosition();

    long getLength();

    /** Copies the next length bytes into target at offset without consuming them. */
    void peekFully(int offset, int length, byte[] target);
}
