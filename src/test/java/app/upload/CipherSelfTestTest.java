package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CipherSelfTestTest {
    private static final String KEY = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=";

    private static byte[] plain(int n) {
        byte[] p = new byte[n];
        for (int i = 0; i < n; i++) p[i] = (byte) (i * 31 + 7);
        return p;
    }

    @Test
    public void selfTestHasNoFailures() {
        assertEquals(Collections.emptyList(),
                CipherSelfTest.runSelfTest(RuntimeEnvironment.getApplication().getCacheDir()));
    }

    @Test
    public void specRejectsBadSizesKeysAndAlgorithm() {
        // URL-safe, unpadded Base64 of the same key and prefix is accepted.
        assertEquals(40L, UploadCrypto.parseChunkSpec("A256GCM-CHUNK",
                "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8", "oKGio6Slpqc", 16.0, 40.0).plainSize);
        assertNull(UploadCrypto.parseChunkSpec("A128GCM", KEY, "oKGio6Slpqc=", 16.0, 40.0));
        assertNull(UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Slpqc=", 16.0, 40.5));
        assertNull(UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Slpqc=", 0.0, 40.0));
        assertNull(UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Slpqc=", 16.0, (double) (1L << 41)));
        assertNull(UploadCrypto.parseChunkSpec("A256GCM-CHUNK", "AAECAwQF", "oKGio6Slpqc=", 16.0, 40.0));
        assertNull(UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Sl*qc=", 16.0, 40.0));
    }

    @Test
    public void decryptorRejectsDroppedChunkAndOtherSize() throws Exception {
        ChunkedFileCipher c40 = UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Slpqc=", 16.0, 40.0);
        byte[] stream = CipherSelfTest.encryptAllChunks(c40, plain(40));
        // Two whole chunks out of three: every written chunk checks, finish must still refuse.
        assertThrows(IntegrityException.class,
                () -> CipherSelfTest.decryptInChunks(c40, Arrays.copyOf(stream, 64), 7));
        // The first two chunks of a 32-byte file read as a 32-byte file: the size and the last flag
        // are in the AAD, so the first chunk already fails.
        ChunkedFileCipher c32 = UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, "oKGio6Slpqc=", 16.0, 32.0);
        assertThrows(IntegrityException.class,
                () -> CipherSelfTest.decryptInChunks(c32, Arrays.copyOf(stream, 64), 64));
    }
}
