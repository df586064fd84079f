/*
 * Callback pair for an upload id: byte progress, then a final status with the uploaded parts and
 * error.
 */
package app.upload;

import java.util.List;

public interface UploadListener {

    void onProgress(String id, long uploaded, long total);

    void onResult(String id, String status, List<Integer> uploadedParts, String error);
}
