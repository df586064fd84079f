/*
 * Rebuilds the encrypted chunks from a ciphertext stream that arrives in slices of any size, and
 * decrypts each chunk with its own per-index cipher, writing the plaintext to out. State carries a
 * partial chunk from one write call to the next. finish must be called last to confirm that every
 * chunk arrived and that the total plaintext length matches.
 */
package app.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public final class ChunkDecryptor {
    public final ChunkedFileCipher cipher;
    public final OutputStream out;
    public final byte[] buffer;
    public long chunkIndex = 0;
    public int chunkFill = 0;
    public long inputLength = 0;
    public long outputLength = 0;

    public ChunkDecryptor(ChunkedFileCipher cipher, OutputStream out) {
        this.cipher = cipher;
        this.out = out;
        // Large enough for the biggest encrypted chunk: chunk 16 with plain size 5 gives min(21,
        // 32) = 21.
        buffer = new byte[(int) Math.min(cipher.encryptedSize(), cipher.chunkSize + 16)];
    }

    public final void write(byte[] data, int offset, int length) throws IntegrityException, IOException {
        while (length > 0) {
            // Bytes after the final chunk mean data was appended.
            if (chunkIndex >= cipher.chunkCount) throw new IntegrityException();
            int size = (int) cipher.encryptedChunkSize(chunkIndex);
            int count = Math.min(size - chunkFill, length);
            System.arraycopy(data, offset, buffer, chunkFill, count);
            chunkFill += count;
            offset += count;
            length -= count;
            inputLength += count;
            if (chunkFill == size) {
                if (size != cipher.encryptedChunkSize(chunkIndex)) throw new IntegrityException();
                final byte[] plain;
                try {
                    // Any GCM authentication failure becomes IntegrityException, so none of a
                    // failing chunk's bytes reach out.
                    plain = cipher.createChunkCipher(Cipher.DECRYPT_MODE, chunkIndex).doFinal(buffer, 0, size);
                } catch (GeneralSecurityException e) {
                    throw new IntegrityException();
                }
                out.write(plain);
                outputLength += plain.length;
                chunkIndex++;
                chunkFill = 0;
            }
        }
    }

    public final void finish() throws IntegrityException, IOException {
        if (chunkIndex != cipher.chunkCount || chunkFill != 0 || outputLength != cipher.plainSize) {
            throw new IntegrityException();
        }
        out.flush();
    }
}
