package app.upload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one upload request. The fields are final, but parts and headers are the caller's own
 * collections, stored without copying, so later changes to them show through.
 */
public final class UploadParams {

    public final String uploadId;
    public final String localId;
    public final String path;
    public final String mode;
    public final ArrayList<UploadPart> parts;
    public final String url;
    public final HashMap<String, String> headers;
    public final String meta;
    public final ChunkedFileCipher cipher;

    public UploadParams(
            String uploadId,
            String localId,
            String path,
            String mode,
            ArrayList<UploadPart> parts,
            String url,
            HashMap<String, String> headers,
            String meta,
            ChunkedFileCipher cipher
    ) {
        this.uploadId = uploadId;
        this.localId = localId;
        this.path = path;
        this.mode = mode;
        this.parts = parts;
        this.url = url;
        this.headers = headers;
        this.meta = meta;
        this.cipher = cipher;
    }
}
