package app.upload;

/**
 * A known-answer vector of the chunk cipher self-test: chunk and plain sizes, the chunk count
 * they give and the expected ciphertext as lower-case hex.
 */
public final class TestVector {
    public final String name;
    public final long chunkSize;
    public final long plainSize;
    public final long chunkCount;
    public final String expectedHex;

    public TestVector(String name, long chunkSize, long plainSize, long chunkCount, String expectedHex) {
        this.name = name;
        this.chunkSize = chunkSize;
        this.plainSize = plainSize;
        this.chunkCount = chunkCount;
        this.expectedHex = expectedHex;
    }
}
