/*
 * Keeps every UploadTask in one process-wide map keyed by uploadId, mirrored to a JSON array in
 * BackgroundUploads/tasks.json under the app's files directory. The synchronized instance methods
 * lock the singleton instance and each calls loadTasks first, so the map is filled from disk once.
 * They then read or change tasks and call saveTasks to rewrite the whole file after a change.
 * Status changes bump a per-task generation counter, so calls carrying an older generation are
 * ignored. Methods that return a task hand back a copy, except removeTask, which returns the
 * removed object.
 */
package app.upload;

import android.content.Context;
import android.util.Log;

import W6.e0_2;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import sa.j_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadTaskStore {
    public static final UploadTaskStore instance = new UploadTaskStore();
    /**
     * LinkedHashMap keeps insertion order: the file lists tasks in that order, and putting an
     * existing key again keeps its place, which decides which running task getRunningUploadId
     * finds first.
     */
    public static final LinkedHashMap tasks = new LinkedHashMap();
    public static boolean loaded;

    public static void loadTasks(Context context) {
        // loaded is set before reading, so a missing, unreadable or malformed file is not retried;
        // the map then starts empty or holds the tasks parsed before the failure.
        if (loaded) {
            return;
        }
        loaded = true;
        File file = new File(context.getFilesDir(), "BackgroundUploads");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(file, "tasks.json");
        if (file2.exists()) {
            try {
                Charset charset = Charsets.UTF_8;
                Intrinsics.checkNotNullParameter(charset, "charset");
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file2), charset);
                String readText;
                try {
                    readText = TextStreamsKt.readText(inputStreamReader);
                } catch (Throwable th) {
                    // closeFinally closes the reader while keeping the original throwable, which
                    // is then rethrown to the outer catch.
                    CloseableKt.closeFinally(inputStreamReader, th);
                    throw th;
                }
                inputStreamReader.close();
                JSONArray jSONArray = new JSONArray(readText);
                int length = jSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(jSONObject, "getJSONObject(...)");
                    UploadTask parseTask = parseTask(jSONObject);
                    // A duplicate uploadId in the file overwrites the earlier entry, so the last
                    // one wins.
                    tasks.put(parseTask.uploadId, parseTask);
                }
            } catch (Exception e) {
                // Any I/O or JSON error is only logged; loading never throws to callers.
                Log.w("SampleBgUpload", "load failed", e);
            }
        }
    }

    /**
     * Builds a task from one stored object with lenient defaults: missing headers or parts become
     * empty, mode defaults to parts, status to failed, numeric fields to 0 and encrypt to null.
     * Only uploadId is required, plus partNumber, url, start and end within each part; if any of
     * them is absent a JSONException is thrown.
     */
    public static UploadTask parseTask(JSONObject jSONObject) throws JSONException {
        EncryptionInfo encryptionInfo;
        HashMap hashMap = new HashMap();
        JSONObject optJSONObject = jSONObject.optJSONObject("headers");
        if (optJSONObject != null) {
            Iterator keys = optJSONObject.keys();
            Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
            while (keys.hasNext()) {
                String str = (String) keys.next();
                // Header values are read with optString, so non-string values come back converted
                // to strings.
                hashMap.put(str, optJSONObject.optString(str));
            }
        }
        ArrayList arrayList = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("parts");
        if (optJSONArray == null) {
            optJSONArray = new JSONArray();
        }
        int length = optJSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
            // done defaults to false when the key is absent.
            arrayList.add(new UploadPart(jSONObject2.getInt("partNumber"), jSONObject2.getString("url"), jSONObject2.getLong("start"), jSONObject2.getLong("end"), jSONObject2.optBoolean("done")));
        }
        String uploadId = jSONObject.getString("uploadId");
        Intrinsics.checkNotNullExpressionValue(uploadId, "getString(...)");
        String localId = jSONObject.optString("localId");
        Intrinsics.checkNotNullExpressionValue(localId, "optString(...)");
        String path = jSONObject.optString("path");
        Intrinsics.checkNotNullExpressionValue(path, "optString(...)");
        String mode = jSONObject.optString("mode", "parts");
        Intrinsics.checkNotNullExpressionValue(mode, "optString(...)");
        String meta = jSONObject.optString("meta");
        Intrinsics.checkNotNullExpressionValue(meta, "optString(...)");
        String status = jSONObject.optString("status", "failed");
        Intrinsics.checkNotNullExpressionValue(status, "optString(...)");
        // The has() check keeps an absent error as null rather than the empty string optString
        // would give, which matches taskToJson omitting a null error.
        String error = jSONObject.has("error") ? jSONObject.optString("error") : null;
        long optLong = jSONObject.optLong("generation");
        long optLong2 = jSONObject.optLong("createdAt");
        long optLong3 = jSONObject.optLong("updatedAt");
        JSONObject optJSONObject2 = jSONObject.optJSONObject("encrypt");
        if (optJSONObject2 != null) {
            String noncePrefix = optJSONObject2.optString("noncePrefix");
            Intrinsics.checkNotNullExpressionValue(noncePrefix, "optString(...)");
            encryptionInfo = new EncryptionInfo(optJSONObject2.optLong("chunkSize"), noncePrefix, optJSONObject2.optLong("size"));
        } else {
            encryptionInfo = null;
        }
        return new UploadTask(uploadId, localId, path, mode, meta, arrayList, hashMap, status, error, optLong, optLong2, optLong3, encryptionInfo);
    }

    /**
     * Serializes the whole map, not just the changed task, then replaces tasks.json through a temp
     * file. Any failure is logged and swallowed, so the in-memory map can be ahead of the file.
     */
    public static void saveTasks(Context context) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator it = tasks.values().iterator();
            while (it.hasNext()) {
                jSONArray.put(taskToJson((UploadTask) it.next()));
            }
            File file = new File(context.getFilesDir(), "BackgroundUploads");
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file, "tasks.json");
            // The temp file sits beside tasks.json, so the rename stays within one directory.
            File file3 = new File(file2.getParentFile(), "tasks.json.tmp");
            String jSONArray2 = jSONArray.toString();
            Intrinsics.checkNotNullExpressionValue(jSONArray2, "toString(...)");
            Charset charset = Charsets.UTF_8;
            Intrinsics.checkNotNullParameter(charset, "charset");
            FileOutputStream fileOutputStream = new FileOutputStream(file3);
            try {
                e0_2.c(fileOutputStream, jSONArray2, charset);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            fileOutputStream.close();
            // When renameTo fails, for example on a platform where it will not replace an existing
            // file, the old file is deleted and the rename is retried.
            if (file3.renameTo(file2)) {
                return;
            }
            file2.delete();
            file3.renameTo(file2);
        } catch (Exception e) {
            Log.w("SampleBgUpload", "save failed", e);
        }
    }

    /**
     * Inverse of parseTask. org.json's put drops a key whose value is null, so a null path is
     * stored as absent and reads back as the empty string, and a null status reads back as failed.
     */
    public static JSONObject taskToJson(UploadTask uploadTask) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("uploadId", uploadTask.uploadId);
        jSONObject.put("localId", uploadTask.localId);
        jSONObject.put("path", uploadTask.path);
        jSONObject.put("mode", uploadTask.mode);
        jSONObject.put("meta", uploadTask.meta);
        jSONObject.put("status", uploadTask.status);
        String str = uploadTask.error;
        if (str != null) {
            jSONObject.put("error", str);
        }
        jSONObject.put("generation", uploadTask.generation);
        jSONObject.put("createdAt", uploadTask.createdAt);
        jSONObject.put("updatedAt", uploadTask.updatedAt);
        JSONObject jSONObject2 = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) uploadTask.headers.entrySet()) {
            jSONObject2.put((String) entry.getKey(), (String) entry.getValue());
        }
        jSONObject.put("headers", jSONObject2);
        JSONArray jSONArray = new JSONArray();
        ArrayList arrayList = uploadTask.parts;
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            UploadPart uploadPart = (UploadPart) obj;
            arrayList2.add(new JSONObject().put("partNumber", uploadPart.partNumber).put("url", uploadPart.url).put("start", uploadPart.start).put("end", uploadPart.end).put("done", uploadPart.done));
        }
        Iterator it = arrayList2.iterator();
        while (it.hasNext()) {
            jSONArray.put((JSONObject) it.next());
        }
        jSONObject.put("parts", jSONArray);
        EncryptionInfo encryptionInfo = uploadTask.encrypt;
        if (encryptionInfo != null) {
            // Written only when set, so parseTask reads an absent key as no encryption.
            jSONObject.put("encrypt", new JSONObject().put("noncePrefix", encryptionInfo.noncePrefix).put("chunkSize", encryptionInfo.chunkSize).put("size", encryptionInfo.size));
        }
        return jSONObject;
    }

    /**
     * Changes status and error only while the task is running and, when expectedGeneration is
     * given, only if it still matches. Example: a running task at generation 7 updated with 7
     * becomes generation 8, and a second call with 7 then returns null and changes nothing.
     * Returns null for unknown, non-running or stale tasks, and otherwise a copy taken after
     * saving.
     */
    public final synchronized UploadTask updateStatus(Context ctx, String uploadId, Long expectedGeneration, String status, String error) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        loadTasks(ctx);
        UploadTask uploadTask = (UploadTask) tasks.get(uploadId);
        if (uploadTask == null) {
            return null;
        }
        if (!uploadTask.status.equals("running")) {
            return null;
        }
        if (expectedGeneration != null && uploadTask.generation != expectedGeneration.longValue()) {
            return null;
        }
        uploadTask.status = status;
        uploadTask.error = error;
        uploadTask.generation++;
        uploadTask.updatedAt = System.currentTimeMillis();
        saveTasks(ctx);
        return uploadTask.copy();
    }

    /**
     * Moves every running task to partial with the given error and bumps each generation, so
     * in-flight work holding the old value is rejected by updateStatus and markPartDone. All
     * changed tasks get one shared timestamp. The file is written only if at least one task
     * changed, and copies of the changed tasks are returned, an empty list if none.
     */
    public final synchronized ArrayList interruptRunning(Context ctx, String error) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        loadTasks(ctx);
        ArrayList arrayList = new ArrayList();
        long currentTimeMillis = System.currentTimeMillis();
        Iterator it = tasks.values().iterator();
        while (it.hasNext()) {
            UploadTask uploadTask = (UploadTask) it.next();
            if (uploadTask.status.equals("running")) {
                uploadTask.status = "partial";
                uploadTask.error = error;
                uploadTask.generation++;
                uploadTask.updatedAt = currentTimeMillis;
                arrayList.add(uploadTask.copy());
            }
        }
        if (!arrayList.isEmpty()) {
            saveTasks(ctx);
        }
        return arrayList;
    }

    /**
     * Returns a detached copy, or null for an unknown id.
     */
    public final synchronized UploadTask getTask(Context ctx, String uploadId) {
        UploadTask copy;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        loadTasks(ctx);
        UploadTask uploadTask = (UploadTask) tasks.get(uploadId);
        copy = uploadTask != null ? uploadTask.copy() : null;
        return copy;
    }

    /**
     * Marks one part done only if the task exists, its generation still equals the caller's and
     * the part number is present; otherwise it does nothing. generation is not bumped, so the
     * other parts of the same run stay valid, and an already-done part causes no file write.
     */
    public final synchronized void markPartDone(Context ctx, String uploadId, long generation, int partNumber) {
        Object found;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        loadTasks(ctx);
        UploadTask uploadTask2 = (UploadTask) tasks.get(uploadId);
        if (uploadTask2 == null || uploadTask2.generation != generation) {
            return;
        }
        Iterator it = uploadTask2.parts.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            if (((UploadPart) found).partNumber == partNumber) {
                break;
            }
        }
        UploadPart uploadPart = (UploadPart) found;
        if (uploadPart == null) {
            return;
        }
        if (uploadPart.done) {
            uploadTask2.copy();
            return;
        }
        uploadPart.done = true;
        uploadTask2.updatedAt = System.currentTimeMillis();
        saveTasks(ctx);
        uploadTask2.copy();
    }

    /**
     * Returns the id of the first running task in map iteration order, or null; when several are
     * running, the later ones are not reported.
     */
    public final synchronized String getRunningUploadId(Context ctx) {
        Object uploadTask;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        loadTasks(ctx);
        Iterator it = tasks.values().iterator();
        while (true) {
            if (!it.hasNext()) {
                uploadTask = null;
                break;
            }
            uploadTask = it.next();
            if (((UploadTask) uploadTask).status.equals("running")) {
                break;
            }
        }
        UploadTask uploadTask2 = (UploadTask) uploadTask;
        return uploadTask2 != null ? uploadTask2.uploadId : null;
    }

    /**
     * Sums totalBytes - doneBytes over running tasks only: parts 0–100 done and 100–250 pending
     * give 150. Partial or failed tasks add nothing.
     */
    public final synchronized long runningRemainingBytes(Context context) {
        long remaining;
        loadTasks(context);
        Iterator it = tasks.values().iterator();
        remaining = 0;
        while (it.hasNext()) {
            UploadTask uploadTask = (UploadTask) it.next();
            if (uploadTask.status.equals("running")) {
                remaining += uploadTask.totalBytes() - uploadTask.doneBytes();
            }
        }
        return remaining;
    }

    /**
     * Writes the file only when a task was actually removed, and returns the stored object itself,
     * not a copy, or null.
     */
    public final synchronized UploadTask removeTask(Context context, String uploadId) {
        UploadTask uploadTask;
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        loadTasks(context);
        uploadTask = (UploadTask) tasks.remove(uploadId);
        if (uploadTask != null) {
            saveTasks(context);
        } else {
            uploadTask = null;
        }
        return uploadTask;
    }

    /**
     * Creates a running task or restarts an existing one, and returns a copy of the task paired
     * with true when it was newly created.
     */
    public final synchronized Pair upsertTask(Context context, String uploadId, String localId, String path, String mode, String meta, List parts, Map headers, EncryptionInfo encrypt) {
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        Intrinsics.checkNotNullParameter(localId, "localId");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(meta, "meta");
        Intrinsics.checkNotNullParameter(headers, "headers");
        loadTasks(context);
        long currentTimeMillis = System.currentTimeMillis();
        UploadTask uploadTask = (UploadTask) tasks.get(uploadId);
        boolean created = true;
        if (uploadTask == null) {
            ArrayList arrayList = new ArrayList(j_2.h(parts));
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                UploadPart uploadPart = (UploadPart) it.next();
                arrayList.add(new UploadPart(uploadPart.partNumber, uploadPart.url, uploadPart.start, uploadPart.end, uploadPart.done));
            }
            // A new task takes the current time as its generation as well as both timestamps, and
            // stores the given headers map as is.
            uploadTask = new UploadTask(uploadId, localId, path, mode, meta, new ArrayList(arrayList), headers, "running", null, currentTimeMillis, currentTimeMillis, currentTimeMillis, encrypt);
        } else {
            created = false;
            // Restarting bumps generation first, so callbacks from the previous run no longer
            // match in updateStatus or markPartDone.
            uploadTask.generation++;
            // Incoming parts are merged by part number: unknown numbers are appended, known
            // unfinished parts take the new url and range, and finished parts are left untouched
            // so their progress survives. Stored parts absent from the input are kept.
            Iterator it2 = parts.iterator();
            while (it2.hasNext()) {
                UploadPart uploadPart2 = (UploadPart) it2.next();
                Iterator it3 = uploadTask.parts.iterator();
                Object uploadPart3 = null;
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    Object next = it3.next();
                    if (((UploadPart) next).partNumber == uploadPart2.partNumber) {
                        uploadPart3 = next;
                        break;
                    }
                }
                UploadPart uploadPart4 = (UploadPart) uploadPart3;
                if (uploadPart4 == null) {
                    uploadTask.parts.add(new UploadPart(uploadPart2.partNumber, uploadPart2.url, uploadPart2.start, uploadPart2.end, uploadPart2.done));
                } else if (!uploadPart4.done) {
                    String str = uploadPart2.url;
                    Intrinsics.checkNotNullParameter(str, "<set-?>");
                    uploadPart4.url = str;
                    uploadPart4.start = uploadPart2.start;
                    uploadPart4.end = uploadPart2.end;
                }
            }
            ArrayList arrayList2 = uploadTask.parts;
            // Appended parts land at the end, so the list is re-sorted with KeyComparator whenever
            // it holds more than one part.
            if (arrayList2.size() > 1) {
                CollectionsKt.sortWith(arrayList2, new KeyComparator(1));
            }
            uploadTask.localId = localId;
            uploadTask.path = path;
            uploadTask.mode = mode;
            uploadTask.meta = meta;
            // Headers are replaced only in single mode; in any other mode the stored headers are
            // kept and the given ones are ignored.
            if (mode.equals("single")) {
                uploadTask.headers = headers;
            }
            uploadTask.encrypt = encrypt;
            // Status is forced back to running and the old error is cleared, whatever the prior
            // status was.
            uploadTask.status = "running";
            uploadTask.error = null;
            uploadTask.updatedAt = currentTimeMillis;
        }
        tasks.put(uploadId, uploadTask);
        saveTasks(context);
        return new Pair(uploadTask.copy(), Boolean.valueOf(created));
    }
}
