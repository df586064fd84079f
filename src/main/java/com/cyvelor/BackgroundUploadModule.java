/*
 * Bridges a JavaScript upload API to the native upload code in UploadManager, UploadTaskStore and
 * UploadCrypto. start checks the JavaScript parameters and converts them into UploadParams, saves
 * the notification strings and queues the work. cancel, cancelAll, ack, query and retainedLocalIds
 * each capture their arguments and the application context, then queue a task. All of these tasks
 * go to one static single-thread executor, so they run one at a time, in the order submitted, off
 * the bridge thread. UploadListener progress and result callbacks become device events, but only
 * while JavaScript holds at least one listener.
 */
package com.cyvelor;

import tasks.StartUploadTask;

import app.dispatch.DispatchTask;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import runner.ReactiveTask;

import app.upload.BootTask;
import app.upload.ChunkedFileCipher;
import app.upload.KeyComparator;
import app.upload.MediaUtils;
import app.upload.ModuleCompanion;
import app.upload.ModuleTask;
import app.upload.UploadCrypto;
import app.upload.UploadListener;
import app.upload.UploadManager;
import app.upload.UploadPart;
import app.upload.UploadParams;
import app.upload.UploadTask;
import app.upload.UploadTaskStore;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import sa.j_2;

public final class BackgroundUploadModule extends ReactContextBaseJavaModule implements UploadListener {

    public static final ModuleCompanion Companion = new ModuleCompanion();

    /**
     * Static, so every module instance shares this one worker thread, and tasks queued by an old
     * instance and a new one still run strictly in sequence.
     */
    private static final ExecutorService io = Executors.newSingleThreadExecutor();

    /**
     * Counts JavaScript subscribers; emit sends nothing while this is zero.
     */
    private final AtomicInteger listenerCount = new AtomicInteger(0);

    public BackgroundUploadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Each construction overwrites this static reference, so UploadManager.module points at
        // the most recently created module.
        UploadManager.module = this;
    }

    @Override
    public String getName() {
        // The name under which JavaScript finds this module.
        return "BonbonBackgroundUpload";
    }

    @Override
    public void invalidate() {
        // The reference is cleared only if no newer module has replaced it, so tearing down an old
        // instance does not detach the live one.
        if (UploadManager.module == this) {
            UploadManager.module = null;
        }
        super.invalidate();
    }

    @ReactMethod
    public final void addListener(String eventName) {
        listenerCount.incrementAndGet();
    }

    @ReactMethod
    public final void removeListeners(double count) {
        // Clamped at zero so an over-count from JavaScript cannot go negative; for example a count
        // of 2 and removeListeners(5) gives max(0, -3) = 0.
        listenerCount.updateAndGet(c -> Math.max(0, c - (int) count));
    }

    @ReactMethod
    public final void start(ReadableMap params, Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();

        // getStringParam yields "" for missing keys, so the emptiness checks below also reject
        // absent values.
        String uploadId = getStringParam(params, "uploadId");
        String mode = getStringParam(params, "mode");
        String path = StringsKt.removePrefix(getStringParam(params, "path"), "file://");
        // Validation failures resolve the promise instead of rejecting it, with status -1 and an
        // error message.
        if (uploadId.isEmpty() || path.isEmpty() || (!"parts".equals(mode) && !"single".equals(mode))) {
            promise.resolve(result(-1, "invalid params"));
            return;
        }

        ArrayList<UploadPart> parts = new ArrayList<>();
        // Parts are optional; an absent or null "parts" key leaves the list empty.
        ReadableArray partsArray = params.hasKey("parts") && !params.isNull("parts") ? params.getArray("parts") : null;
        if (partsArray != null) {
            int i = 0;
            int size = partsArray.size();
            while (i < size) {
                ReadableMap map = partsArray.getMap(i);
                String url = map != null ? map.getString("url") : null;
                // A single malformed entry fails the whole request, and nothing has been queued at
                // this point.
                if (map == null || url == null
                        || !map.hasKey("partNumber") || !map.hasKey("start") || !map.hasKey("end")) {
                    promise.resolve(result(-1, "invalid parts"));
                    return;
                }
                parts.add(new UploadPart(
                        map.getInt("partNumber"), url,
                        (long) map.getDouble("start"), (long) map.getDouble("end"), false));
                i++;
            }
        }

        HashMap<String, String> headers = new HashMap<>();
        if (params.hasKey("headers") && !params.isNull("headers")) {
            ReadableMap headerMap = params.getMap("headers");
            if (headerMap != null) {
                Map<String, Object> headerValues = headerMap.toHashMap();
                if (headerValues != null) {
                    for (Map.Entry<String, Object> e : headerValues.entrySet()) {
                        String key = e.getKey();
                        Object value = e.getValue();
                        // Null header values are dropped rather than sent as empty strings.
                        if (value == null) {
                            continue;
                        }
                        String stringValue;
                        // toHashMap hands numbers over as Double, so a whole number such as 42.0
                        // is written as "42" instead of "42.0", while 1.5 stays "1.5".
                        if (value instanceof Double
                                && ((Number) value).doubleValue() % 1.0D == 0.0D) {
                            stringValue = String.valueOf((long) ((Number) value).doubleValue());
                        } else {
                            stringValue = value.toString();
                        }
                        headers.put(key, stringValue);
                    }
                }
            }
        }

        final boolean hasEncrypt = params.hasKey("encrypt") && !params.isNull("encrypt");
        ChunkedFileCipher cipher = hasEncrypt ? MediaUtils.parseEncryptionSpec(params.getMap("encrypt")) : null;
        // An encrypt spec that is present but cannot be parsed fails the request instead of
        // uploading without encryption.
        if (hasEncrypt && cipher == null) {
            promise.resolve(result(-1, "invalid encrypt"));
            return;
        }

        UploadParams uploadParams = new UploadParams(
                uploadId, getStringParam(params, "localId"), path, mode, parts,
                getStringParam(params, "url"), headers, getStringParam(params, "meta"),
                cipher);

        String title = getStringParam(params, "notificationTitle");
        String text = getStringParam(params, "notificationText");
        String channelName = getStringParam(params, "channelName");
        // The notification title, text and channel name are written to private preferences before
        // the upload is queued, with missing values stored as ""; apply writes them
        // asynchronously.
        context.getSharedPreferences("bonbon_bg_upload", Context.MODE_PRIVATE).edit()
                .putString("title", title)
                .putString("text", text)
                .putString("channel", channelName)
                .apply();

        // start returns at once; the promise travels with the parameters into the queued task.
        io.execute(new StartUploadTask(context, uploadParams, promise, this, 4));
    }

    @ReactMethod
    public final void cancel(String uploadId) {
        Context context = getReactApplicationContext().getApplicationContext();
        // cancel takes no promise, so JavaScript gets no completion signal; it only queues the
        // removal.
        io.execute(new ReactiveTask(context, 14, uploadId));
    }

    @ReactMethod
    public final void cancelAll() {
        Context context = getReactApplicationContext().getApplicationContext();
        io.execute(new BootTask(context, 1));
    }

    @ReactMethod
    public final void ack(String uploadId, Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        io.execute(new DispatchTask(21, promise, context, uploadId));
    }

    @ReactMethod
    public final void query(Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        io.execute(new ModuleTask(context, promise, 1));
    }

    @ReactMethod
    public final void retainedLocalIds(Promise promise) {
        Context context = getReactApplicationContext().getApplicationContext();
        io.execute(new ModuleTask(context, promise, 0));
    }

    @Override
    public void onProgress(String uploadId, long loaded, long total) {
        WritableMap p = Arguments.createMap();
        p.putString("uploadId", uploadId);
        // Byte counts are sent as doubles because the bridge map has no long type, and they stay
        // exact up to 2^53.
        p.putDouble("loaded", loaded);
        p.putDouble("total", total);
        emit("backgroundUploadProgress", p);
    }

    @Override
    public void onResult(String uploadId, String status, List<Integer> uploadedParts, String error) {
        WritableMap p = Arguments.createMap();
        p.putString("uploadId", uploadId);
        p.putString("status", status);
        WritableArray arr = Arguments.createArray();
        // uploadedParts is iterated directly, so callers must pass a list and not null; the
        // "error" key is left out entirely when there is no error.
        for (Integer part : uploadedParts) {
            arr.pushInt(part);
        }
        p.putArray("uploadedParts", arr);
        if (error != null) {
            p.putString("error", error);
        }
        emit("backgroundUploadResult", p);
    }

    // Entry points used by the tasks queued on the io executor.
    public static void runCancel(Context context, String uploadId) {
        cancel$lambda$10(context, uploadId);
    }

    public static void runCancelAll(Context context) {
        cancelAll$lambda$11(context);
    }

    public static void runQuery(Context context, Promise promise) {
        query$lambda$9(context, promise);
    }

    public static void runStart(Context context, UploadParams params, Promise promise, BackgroundUploadModule module) {
        start$lambda$4(context, params, promise, module);
    }

    public static void runRetainedLocalIds(Context context, Promise promise) {
        retainedLocalIds$lambda$14(context, promise);
    }

    public static void runAck(Promise promise, Context context, String uploadId) {
        ack$lambda$12(promise, context, uploadId);
    }

    private static final void ack$lambda$12(Promise promise, Context context, String uploadId) {
        // The stored upload key and the task record are removed first. The upload is stopped and
        // its localId returned only when a task existed; otherwise the promise resolves with null.
        UploadCrypto.INSTANCE.removeUploadKey(context, uploadId);
        UploadTask task = UploadTaskStore.instance.removeTask(context, uploadId);
        String localId;
        if (task == null) {
            localId = null;
        } else {
            UploadManager.stopUpload(uploadId);
            localId = task.localId;
        }
        promise.resolve(localId);
    }

    private static final void cancel$lambda$10(Context context, String uploadId) {
        // These are the same removals as ack, but nothing is reported back.
        UploadTaskStore.instance.removeTask(context, uploadId);
        UploadCrypto.INSTANCE.removeUploadKey(context, uploadId);
        UploadManager.stopUpload(uploadId);
    }

    private static final void cancelAll$lambda$11(Context context) {
        // Tasks are loaded before clearing so that the cleared state is the one saveTasks writes
        // back; retainedLocalIds takes the same lock.
        synchronized (UploadTaskStore.instance) {
            UploadTaskStore.loadTasks(context);
            UploadTaskStore.tasks.clear();
            UploadTaskStore.saveTasks(context);
        }
        synchronized (UploadCrypto.INSTANCE) {
            // Clears every stored upload key at once; commit writes synchronously, so the keys are
            // gone before the running uploads are stopped below.
            context.getSharedPreferences("bonbon_e2ee_media_upload_keys", Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Once the stored state is cleared, each upload still listed as active is stopped.
        Iterable ids = ((AbstractMap) UploadManager.activeUploads).keySet();
        for (String id : (Iterable<String>) ids) {
            UploadManager.stopUpload(id);
        }
    }

    private static final void query$lambda$9(Context context, Promise promise) {
        WritableArray array = Arguments.createArray();
        // Maps are pushed as they are built, so a failure still resolves the promise: with the
        // entries built before the failure, or an empty array if listTasks itself throws.
        try {
            ArrayList tasks = UploadManager.listTasks(context);
            // Tasks are sorted with KeyComparator before they are reported, and byte totals are
            // sent as doubles, like the progress values.
            for (UploadTask task : (List<UploadTask>) CollectionsKt.sortedWith(tasks, new KeyComparator(0))) {
                WritableMap map = Arguments.createMap();
                map.putString("uploadId", task.uploadId);
                map.putString("localId", task.localId);
                map.putString("mode", task.mode);
                map.putString("meta", task.meta);
                map.putString("status", task.status);
                WritableArray uploadedParts = Arguments.createArray();
                Iterator iterator = task.completedPartNumbers().iterator();
                while (iterator.hasNext()) {
                    uploadedParts.pushInt(((Number) iterator.next()).intValue());
                }
                map.putArray("uploadedParts", uploadedParts);
                map.putInt("totalParts", task.parts.size());
                map.putDouble("uploadedBytes", task.doneBytes());
                map.putDouble("totalBytes", task.totalBytes());
                String error = task.error;
                if (error != null) {
                    map.putString("error", error);
                }
                array.pushMap(map);
            }
        } catch (Exception e) {
            Log.w("BonbonBgUpload", "query failed", e);
        }
        promise.resolve(array);
    }

    private static final void retainedLocalIds$lambda$14(Context context, Promise promise) {
        WritableArray array = Arguments.createArray();
        Iterable localIds;
        // Reading under the store lock keeps cancelAll from clearing tasks partway through the
        // collection.
        synchronized (UploadTaskStore.instance) {
            UploadTaskStore.loadTasks(context);
            Iterable tasks = UploadTaskStore.tasks.values();
            ArrayList list = new ArrayList<>(j_2.h(tasks));
            for (UploadTask task : (Iterable<UploadTask>) tasks) {
                list.add(task.localId);
            }
            // Duplicates collapse and first-seen order is kept; task localIds "a", "b", "a" yield
            // ["a", "b"].
            localIds = CollectionsKt.toList(CollectionsKt.toSet(list));
        }
        for (String localId : (Iterable<String>) localIds) {
            array.pushString(localId);
        }
        promise.resolve(array);
    }

    private static final void start$lambda$4(Context context, UploadParams params, Promise promise, BackgroundUploadModule module) {
        String error;
        try {
            // startUpload returns null on success and an error message otherwise.
            error = UploadManager.startUpload(context, params);
        } catch (Exception e) {
            // Exceptions are turned into an error string; one with no message reports its class
            // name, for example "IllegalStateException".
            error = e.getMessage();
            if (error == null) {
                error = e.getClass().getSimpleName();
            }
        } finally {
            // The cipher key is wiped whether the start succeeded, returned an error or threw.
            ChunkedFileCipher cipher = params.cipher;
            if (cipher != null) {
                cipher.wipeKey();
            }
        }
        // Status 1 with no error means the upload started; -1 carries the error text.
        promise.resolve(error == null ? module.result(1, null) : module.result(-1, error));
    }

    private final void emit(String eventName, WritableMap params) {
        // Events are dropped, not queued, when no listener is registered or the React instance is
        // not active.
        if (listenerCount.get() > 0) {
            ReactContext reactContext = getReactApplicationContext();
            if (reactContext.hasActiveReactInstance()) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        }
    }

    /**
     * All start results share this shape: "status" always, "error" only when one is given.
     */
    private final WritableMap result(int status, String error) {
        WritableMap map = Arguments.createMap();
        map.putInt("status", status);
        if (error != null) {
            map.putString("error", error);
        }
        return map;
    }

    /** Returns the string value for the key, or "" when it is missing or null. */
    private final String getStringParam(ReadableMap map, String key) {
        if (map.hasKey(key) && !map.isNull(key)) {
            String value = map.getString(key);
            if (value == null) {
                return "";
            }
            return value;
        }
        return "";
    }
}
