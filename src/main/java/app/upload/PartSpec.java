package app.upload;

import java.util.Map;

/**
 * One upload request: a numbered byte range of a multipart upload, or, with a null part number,
 * the whole file in one request.
 */
public final class PartSpec {

    public final Integer partNumber;
    public final String url;
    public final long start;
    // Below 0 means the whole file.
    public final long end;
    public final Map<String, String> headers;

    public PartSpec(Integer partNumber, String url, long start, long end, Map<String, String> headers) {
        this.partNumber = partNumber;
        this.url = url;
        this.start = start;
        this.end = end;
        this.headers = headers;
    }
}
