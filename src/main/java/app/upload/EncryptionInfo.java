package app.upload;

/**
 * The stored, non-secret half of an encrypted upload task. The key itself is kept wrapped by
 * UploadCrypto, never here.
 */
public final class EncryptionInfo {
    public final long chunkSize;
    /** Base64 (NO_WRAP) of the 8-byte nonce prefix. */
    public final String noncePrefix;
    /** Plain file size. */
    public final long size;

    public EncryptionInfo(long chunkSize, String noncePrefix, long size) {
        this.chunkSize = chunkSize;
        this.noncePrefix = noncePrefix;
        this.size = size;
    }
}
