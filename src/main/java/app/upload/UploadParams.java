package app.upload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one upload request. The fields are final, but jobs and headers are the caller's own
 * collections, stored without copying, so later changes to them show through.
 */
public final class UploadParams {

    public final String uploadId;
    public final String localId;
    public final String tag;
    public final String mode;
    public final ArrayList<UploadPart> jobs;
    public final String url;
    public final HashMap<String, String> headers;
    public final String meta;
    public final ChunkedFileCipher callback;

    public UploadParams(
            String uploadId,
            String localId,
            String tag,
            String mode,
            ArrayList<UploadPart> jobs,
            String url,
            HashMap<String, String> headers,
            String meta,
            ChunkedFileCipher callback
    ) {
        this.uploadId = uploadId;
        this.localId = localId;
        this.tag = tag;
        this.mode = mode;
        this.jobs = jobs;
        this.url = url;
        this.headers = headers;
        this.meta = meta;
        this.callback = callback;
    }
}
