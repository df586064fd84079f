package app.upload;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

/**
 * Static helpers shared by the app's modules.
 */
public final class MediaUtils {

    // ── e2ee-media: the encrypt spec of a chunk-encrypted file ──

    /**
     * Reads {alg, key, noncePrefix, chunkSize, size} into a cipher; null for a null map or a spec
     * UploadCrypto.parseChunkSpec refuses. A key that is absent, null or of another type is null.
     */
    public static ChunkedFileCipher parseEncryptionSpec(ReadableMap encrypt) {
        if (encrypt == null) return null;
        Map<String, Object> spec = encrypt.toHashMap();
        return UploadCrypto.parseChunkSpec(specString(spec, "alg"), specString(spec, "key"),
                specString(spec, "noncePrefix"), specNumber(spec, "chunkSize"), specNumber(spec, "size"));
    }

    private static String specString(Map<String, Object> spec, String key) {
        return spec.get(key) instanceof String value ? value : null;
    }

    private static Double specNumber(Map<String, Object> spec, String key) {
        return spec.get(key) instanceof Number value ? value.doubleValue() : null;
    }
}
