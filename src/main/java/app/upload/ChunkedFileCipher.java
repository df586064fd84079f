/*
 * Describes one file's chunked AES-256-GCM layout and builds the ciphers for its chunks. Each
 * chunk of chunkSize plain bytes is encrypted on its own and grows by a 16-byte tag. Its nonce and
 * associated data both carry the chunk index, and the associated data also carries a last-chunk
 * flag and the plain size, so a chunk authenticates only at its own position. encryptChunkTo
 * streams one chunk from disk, and ChunkDecryptor reads the concatenated result.
 */
package app.upload;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class ChunkedFileCipher {
    /**
     * Fixed label at the start of every chunk's associated data, which ties ciphertexts to this
     * format.
     */
    public static final byte[] DOMAIN_TAG = "bonbon-e2ee-media-v2".getBytes(StandardCharsets.UTF_8);
    public final long chunkSize;
    public final long plainSize;
    public final long chunkCount;
    public final byte[] key;
    public final byte[] noncePrefix;

    public ChunkedFileCipher(byte[] key, byte[] noncePrefix, long chunkSize, long plainSize) {
        this.chunkSize = chunkSize;
        this.plainSize = plainSize;
        this.key = java.util.Arrays.copyOf(key, key.length);
        this.noncePrefix = java.util.Arrays.copyOf(noncePrefix, noncePrefix.length);
        if (this.key.length != 32) throw new IllegalArgumentException("key");
        if (this.noncePrefix.length != 8) throw new IllegalArgumentException("noncePrefix");
        // Chunk size is at most 2^26 bytes and plain size at most 2^40 bytes.
        if (chunkSize < 1 || chunkSize > (1L << 26)) throw new IllegalArgumentException("chunkSize");
        if (plainSize < 0 || plainSize > (1L << 40)) throw new IllegalArgumentException("size");
        // An empty file still has one chunk
        this.chunkCount = plainSize == 0 ? 1 : (plainSize + chunkSize - 1) / chunkSize;
        // The index fills the last 4 of the 12 nonce bytes, so it must fit in an unsigned 32-bit
        // value.
        if (chunkCount > 0xFFFFFFFFL) throw new IllegalArgumentException("chunkCount");
    }

    public final long encryptedSize() {
        // Each chunk adds a 16-byte GCM tag: 40 plain bytes in 16-byte chunks give 3 chunks and 40
        // + 48 = 88 bytes.
        return chunkCount * 16L + plainSize;
    }

    public final long encryptedChunkSize(long index) {
        // Chunk plain length plus 16, and only the last chunk can be short: with chunk 16 and
        // plain 40, index 2 gives min(40, 48) - 32 + 16 = 24.
        return Math.min(plainSize, (index + 1) * chunkSize) - index * chunkSize + 16L;
    }

    private static final int PROGRESS_CHUNK = 1 << 16;

    // Writes data in PROGRESS_CHUNK pieces, checking cancelCheck before each piece
    // and reporting the running total to progressCallback after it.
    public static final void writeWithProgress(Function0 cancelCheck,
            OutputStream out, Ref.LongRef written,
            Function1 progressCallback, byte[] data)
            throws CancelledException, IOException {
        // Cipher.update can return null when it has nothing to emit yet. The running total lives
        // in the caller's LongRef, so successive calls keep counting.
        if (data == null) return;
        int offset = 0;
        while (offset < data.length) {
            if ((Boolean) cancelCheck.invoke()) throw new CancelledException();
            int count = Math.min(PROGRESS_CHUNK, data.length - offset);
            out.write(data, offset, count);
            offset += count;
            written.element += count;
            progressCallback.invoke(written.element);
        }
    }

    public final Cipher createChunkCipher(int mode, long chunkIndex)
            throws InvalidKeyException, InvalidAlgorithmParameterException,
                    NoSuchAlgorithmException, NoSuchPaddingException {
        // Rejects indexes outside the file, so every nonce is the prefix plus an index below
        // chunkCount.
        if (chunkIndex < 0 || chunkIndex >= chunkCount) {
            throw new IllegalArgumentException("chunk index");
        }
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // Nonce: 8-byte prefix followed by the chunk index
        final byte[] nonce = new byte[12];
        System.arraycopy(noncePrefix, 0, nonce, 0, 8);
        UploadCrypto.writeUInt32BigEndian(chunkIndex, nonce, 8);
        cipher.init(mode, keySpec, new GCMParameterSpec(128, nonce));
        // AAD: domain tag, chunk index, last-chunk flag, plain size as 8 big-endian bytes
        final byte[] aad = new byte[DOMAIN_TAG.length + 13];
        System.arraycopy(DOMAIN_TAG, 0, aad, 0, DOMAIN_TAG.length);
        UploadCrypto.writeUInt32BigEndian(chunkIndex, aad, DOMAIN_TAG.length);
        // Only the final chunk carries 1 here, so if trailing chunks are dropped, the new last
        // chunk fails authentication.
        aad[DOMAIN_TAG.length + 4] = (chunkIndex == chunkCount - 1) ? (byte) 1 : 0;
        // Writes plainSize big-endian into the last 8 bytes, lowest byte last: 40 gives seven zero
        // bytes followed by 0x28.
        for (long v = plainSize, i = 7; i >= 0; i--) {
            aad[DOMAIN_TAG.length + 5 + (int) i] = (byte) (v & 0xFF);
            v >>>= 8;
        }
        cipher.updateAAD(aad);
        return cipher;
    }

    // Encrypts chunk index of file into out, checking cancelCheck as it goes.
    // Throws IOException if the file is shorter than the chunk.
    public final void encryptChunkTo(File file, long index, OutputStream out,
            Function0 cancelCheck, Function1 progressCallback) {
        try {
            final Cipher cipher = createChunkCipher(Cipher.ENCRYPT_MODE, index);
            final byte[] buffer = new byte[1 << 16];
            final Ref.LongRef written = new Ref.LongRef();
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(index * chunkSize);
                long remaining = Math.min(plainSize, (index + 1) * chunkSize) - index * chunkSize;
                while (remaining > 0) {
                    if ((Boolean) cancelCheck.invoke()) throw new CancelledException();
                    int read = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    if (read < 0) throw new IOException("source shorter than part");
                    remaining -= read;
                    writeWithProgress(cancelCheck, out, written, progressCallback,
                            cipher.update(buffer, 0, read));
                }
            }
            // doFinal emits the remaining ciphertext and the tag
            writeWithProgress(cancelCheck, out, written, progressCallback,
                    cipher.doFinal());
            // written counts only this call's output, so it must equal the chunk's plain length
            // plus the tag.
            if (written.element != encryptedChunkSize(index)) {
                throw new IOException("cipher length mismatch");
            }
        } catch (Throwable t) {
            // Checked exceptions, including CancelledException and cipher setup errors, leave
            // through sneakyThrow without being declared.
            throw sneakyThrow(t);
        }
    }

    public final boolean matches(ChunkedFileCipher o) {
        return chunkSize == o.chunkSize
                && plainSize == o.plainSize
                && java.util.Arrays.equals(noncePrefix, o.noncePrefix)
                && java.util.Arrays.equals(key, o.key);
    }

    public final void wipeKey() {
        // Zeroes this instance's copy of the key in place; ciphers created after this no longer
        // use the original key.
        java.util.Arrays.fill(key, (byte) 0);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original throwable propagates unchanged; the
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
