/*
 * Checks the chunked cipher against fixed known-answer vectors and reports failures as readable
 * strings. For each vector, runSelfTest builds the cipher from a fixed spec and encrypts generated
 * plaintext twice, once in memory and once chunk by chunk from a temp file, comparing both results
 * to the expected hex. It then decrypts with several slice sizes and confirms that tampering,
 * truncation, an appended byte and swapped chunks all raise IntegrityException. A final block
 * probes UploadCrypto.validateParts with good and bad part lists.
 */
package app.upload;

import kotlin.Triple;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class CipherSelfTest {

    // Known-answer vectors: name, chunk size, plain size, chunk count, expected ciphertext hex.
    // Plain bytes are i*31+7.
    public static final List<TestVector> TEST_VECTORS = CollectionsKt.listOf(new TestVector[]{
            new TestVector(
                    "empty",
                    16, 0, 1,
                    "6da1058454f5f0ef00aa08fe2ef69aae"),
            new TestVector(
                    "one-partial",
                    16, 5, 1,
                    "f97fabccd29f83964a145e878b42ec2399daf19693"),
            new TestVector(
                    "exact-two",
                    16, 32, 2,
                    "f97fabccd290b3c52861e7c5f7ec8c72332f8a41c538ddec612c7b52dbd14f7ac495627007c2d9012cbe9c750107a76a0197617b5e72a39c9292946271aa1989"),
            new TestVector(
                    "three-last-partial",
                    16, 40, 3,
                    "f97fabccd290b3c52861e7c5f7ec8c72dbce11740ba02a20cbfbf2718ac570d0c495627007c2d9012cbe9c750107a76a5f456fd7f80c97440a1fc5f154f549363196"
                    + "80c5c5e6a0423904f43561bee5b2af549b111eef9820"),
            new TestVector(
                    "one-byte-chunks",
                    1, 3, 3,
                    "f9098a658be23bd317b52181b1dc43ed181546c87a1cb2372da2d1f8d3b4c06429fa9362a94004f6738e94949b9208ea91556c")});

    public static byte[] encryptAllChunks(ChunkedFileCipher cipher, byte[] plain)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
                    NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
                    NoSuchPaddingException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final long chunkSize = cipher.chunkSize;
        final long plainSize = cipher.plainSize;
        for (long index = 0; index < cipher.chunkCount; index++) {
            final int offset = (int) (index * chunkSize);
            final int length = (int) (Math.min(plainSize, (index + 1) * chunkSize) - index * chunkSize);
            // The int cast would wrap for a length beyond int range, and comparing it with the
            // long value rejects that case.
            if (length != Math.min(plainSize, (index + 1) * chunkSize) - index * chunkSize) {
                throw new IllegalArgumentException("plain length");
            }
            // Each chunk gets a fresh cipher with its own nonce, and doFinal returns the
            // ciphertext plus the tag; for 16/40 the pieces are 32, 32 and 24 bytes.
            final byte[] ct = cipher.createChunkCipher(Cipher.ENCRYPT_MODE, index).doFinal(plain, offset, length);
            out.write(ct);
        }
        return out.toByteArray();
    }

    /**
     * Runs the whole ciphertext through one ChunkDecryptor and then calls finish, so any missing,
     * extra or failing chunk surfaces as IntegrityException.
     */
    public static byte[] decryptInChunks(ChunkedFileCipher cipher, byte[] cipherBytes, int step)
            throws IntegrityException, IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ChunkDecryptor decryptor = new ChunkDecryptor(cipher, out);
        for (int sourceOffset = 0; sourceOffset < cipherBytes.length;) {
            final int chunk = Math.min(step, cipherBytes.length - sourceOffset);
            decryptor.write(cipherBytes, sourceOffset, chunk);
            sourceOffset += chunk;
        }
        decryptor.finish();
        return out.toByteArray();
    }

    // Fixed test key and nonce prefix, both Base64.
    public static ChunkedFileCipher openVector(TestVector v) {
        final ChunkedFileCipher cipher = UploadCrypto.parseChunkSpec(
                "A256GCM-CHUNK",
                "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=",
                "oKGio6Slpqc=",
                (double) v.chunkSize, (double) v.plainSize);
        // A null result from the spec parse becomes an exception, which the caller's catch records
        // against this vector.
        if (cipher == null) throw new IllegalStateException(v.name + ": spec parse failed");
        return cipher;
    }

    // Empty return = all checks pass.
    public static ArrayList<String> runSelfTest(File cacheDir) {
        // Each entry starts with the vector name, so one vector can add several entries.
        final ArrayList<String> failures = new ArrayList<>();
        for (TestVector v : TEST_VECTORS) {
            try {
                final ChunkedFileCipher cipher = openVector(v);
                // Each value is truncated to a byte: 7, 38, 69 and so on, and at i = 9 the value
                // 286 wraps to 30.
                final byte[] plain = new byte[(int) v.plainSize];
                for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 31 + 7);
                if (cipher.chunkCount != v.chunkCount) {
                    failures.add(v.name + ": chunkCount " + cipher.chunkCount);
                }
                // Hex length divided by two is the expected byte count; the empty vector needs
                // 1*16 + 0 = 16 bytes, which is just the tag.
                if (cipher.encryptedSize() != (v.expectedHex.length() / 2)) {
                    failures.add(v.name + ": cipherSize " + cipher.encryptedSize());
                }
                final byte[] cipherBytes = encryptAllChunks(cipher, plain);
                // Limit -1 disables truncation, and %02x gives two lowercase digits even for
                // negative bytes.
                if (!ArraysKt.joinToString(cipherBytes, "", "", "", -1, "...", b -> String.format("%02x", b)).equals(v.expectedHex)) {
                    failures.add(v.name + ": encrypt mismatch");
                }
                // File-level path: encrypt each chunk straight from a temp file
                final File tmp = File.createTempFile("e2ee-selftest", ".bin", cacheDir);
                try {
                    FilesKt.writeBytes(tmp, plain);
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (long i = 0; i < cipher.chunkCount; i++) {
                        // Chunks are appended to one stream, with cancellation off and progress
                        // ignored, so the result must match the in-memory ciphertext exactly.
                        cipher.encryptChunkTo(tmp, i, out, () -> false, written -> kotlin.Unit.INSTANCE);
                    }
                    if (!ArraysKt.joinToString(out.toByteArray(), "", "", "", -1, "...", b -> String.format("%02x", b)).equals(v.expectedHex)) {
                        failures.add(v.name + ": file encrypt mismatch");
                    }
                } finally {
                    // Removes the temp file whether or not encryption threw.
                    tmp.delete();
                }
                // Step 1 assembles every chunk byte by byte, 7 splits the 32-byte chunks of the
                // 16-byte vectors across calls, and 4096 passes each vector's whole ciphertext in
                // one write.
                for (int step : new int[]{1, 7, 4096}) {
                    if (!Arrays.equals(decryptInChunks(cipher, cipherBytes, step), plain)) {
                        failures.add(v.name + ": decrypt step " + step + " mismatch");
                    }
                }
                // Tampering must be rejected
                {
                    // Starts true and is cleared only if decryption returns normally; exceptions
                    // other than IntegrityException escape to the outer catch.
                    boolean caught = true;
                    try {
                        final byte[] tampered = java.util.Arrays.copyOf(cipherBytes, cipherBytes.length);
                        // Flips one bit of the final byte, which lies in the last chunk's tag, so
                        // GCM verification must fail.
                        tampered[tampered.length - 1] ^= 1;
                        decryptInChunks(cipher, tampered, 7);
                        caught = false;
                    } catch (IntegrityException ignored) { }
                    if (!caught) failures.add(v.name + ": tamper not detected");
                }
                // Truncation/append must be rejected
                {
                    boolean caught = true;
                    try {
                        // One byte short leaves the last chunk incomplete, which finish reports.
                        decryptInChunks(cipher, java.util.Arrays.copyOf(cipherBytes, cipherBytes.length - 1), 7);
                        caught = false;
                    } catch (IntegrityException ignored) { }
                    if (!caught) failures.add(v.name + ": truncation not detected");
                }
                {
                    boolean caught = true;
                    try {
                        final byte[] extra = new byte[]{0};
                        final byte[] appended = new byte[cipherBytes.length + 1];
                        System.arraycopy(cipherBytes, 0, appended, 0, cipherBytes.length);
                        System.arraycopy(extra, 0, appended, cipherBytes.length, extra.length);
                        // The last chunk is already complete, so the extra byte hits the
                        // chunk-count check in write.
                        decryptInChunks(cipher, appended, 7);
                        caught = false;
                    } catch (IntegrityException ignored) { }
                    if (!caught) failures.add(v.name + ": extra byte not detected");
                }
                // Swapping two same-size chunks must be rejected
                if (cipher.chunkCount >= 2
                        && cipher.encryptedChunkSize(0) == cipher.encryptedChunkSize(1)) {
                    final int chunk0Length = (int) cipher.encryptedChunkSize(0);
                    final byte[] reordered = Arrays.copyOf(cipherBytes, cipherBytes.length);
                    // Puts chunk 1 in the first slot and chunk 0 in the second.
                    System.arraycopy(cipherBytes, chunk0Length, reordered, 0, chunk0Length);
                    System.arraycopy(cipherBytes, 0, reordered, chunk0Length, chunk0Length);
                    boolean caught = true;
                    try {
                        decryptInChunks(cipher, reordered, 7);
                        caught = false;
                    } catch (IntegrityException ignored) { }
                    if (!caught) failures.add(v.name + ": reorder not detected");
                }
                cipher.wipeKey();
            } catch (Throwable t) {
                // Any exception counts as a failure of this vector, reported by type
                failures.add(v.name + ": " + t.getClass().getSimpleName());
            }
        }
        // validateParts must accept the exact part layout, reject a bad end or index,
        // and accept the single empty part of an empty file
        {
            // The 16/40 layout has plain chunk ranges 0-16, 16-32 and 32-40, and the accepted list
            // mirrors them; a null result counts as acceptance.
            final ChunkedFileCipher c = openVector(TEST_VECTORS.get(3)); // 16/40/3
            if (UploadCrypto.validateParts(c, CollectionsKt.listOf(new Triple[]{
                    new Triple(1, 0L, 16L),
                    new Triple(2, 16L, 32L),
                    new Triple(3, 32L, 40L)})) != null) {
                failures.add("validateParts: valid rejected");
            }
            // End 41 runs past the 40-byte file.
            if (UploadCrypto.validateParts(c, CollectionsKt.listOf(new Triple(3, 32L, 41L))) == null) {
                failures.add("validateParts: bad end accepted");
            }
            // Number 4, starting at 40, lies beyond the three chunks.
            if (UploadCrypto.validateParts(c, CollectionsKt.listOf(new Triple(4, 40L, 40L))) == null) {
                failures.add("validateParts: bad index accepted");
            }
            // The empty vector has one chunk, so a single zero-length range covers the whole file.
            if (UploadCrypto.validateParts(openVector(TEST_VECTORS.get(0)), CollectionsKt.listOf(new Triple(1, 0L, 0L))) != null) {
                failures.add("validateParts: empty rejected");
            }
        }
        return failures;
    }
}
