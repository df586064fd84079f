/*
 * Connects a React Native JavaScript layer to Android for picking media and documents, importing
 * and reading local files, building thumbnails, listing albums and uploading files as a single
 * request, as multipart parts or as encrypted parts. Each @ReactMethod checks its arguments, then
 * either opens a system activity on the UI thread through startPick or hands work to the shared
 * ioExecutor. It answers through the Promise with a map whose "status" is 1 on success, 0 on
 * cancel and negative on failure. pendingPick allows one open picker at a time; startPick sets it
 * and cancelPicker and invalidate clear it. uploads tracks sessions by id so a restart or
 * cancelUpload can stop one, and invalidate tears down listeners, sessions and any pending picker
 * when the React instance goes away.
 */
package com.cyvelor

import app.upload.AbortedException
import app.upload.ActivityResultWaiter
import app.upload.ChunkedFileCipher
import app.upload.FilePickListener
import app.upload.HttpStatusException
import app.upload.MediaTypes
import app.upload.MediaUtils
import app.upload.PartSpec
import app.upload.PromiseHolder
import app.upload.ShareIntentHandler
import app.upload.UploadCrypto
import app.upload.UploadSession
import app.upload.DispatchRunnable
import app.upload.RetryTask
import app.dispatch.DispatchTask
import app.react.provider.ReactProvider
import app.share.ModuleRunnable

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.util.Base64
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LocalFileModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @Volatile
    @JvmField
    var pendingPick: PromiseHolder? = null
    /**
     * Live upload sessions keyed by uploadId. It is a concurrent map because start writes from the
     * bridge thread while executor tasks remove finished sessions.
     */
    private val uploads = ConcurrentHashMap<String, UploadSession>()
    private val shareOut = ActivityResultWaiter(reactContext)

    private val shareListener = ReactProvider(2, this)

    private val activityListener = FilePickListener(this)

    /**
     * Registers this module's share listener on the global handler and the activity listener on
     * the context; invalidate undoes both and clears the global only if it still points at this
     * module's listener.
     */
    init {
        ShareIntentHandler.shareListener = shareListener
        reactContext.addActivityEventListener(activityListener)
    }

    override fun getName(): String = "BonbonLocalFile"

    /**
     * Empty stubs kept so JavaScript event emitters can call them; emit sends events whether or
     * not any listener was registered.
     */
    @ReactMethod fun addListener(eventName: String) {}

    @ReactMethod fun removeListeners(count: Double) {}

    /**
     * Walks the cause chain from the outer error inward and returns the first match, checking for
     * a full disk before a missing source at each level. For example, an IOException("write
     * failed") caused by an error whose message holds "ENOSPC" gives "storage_full". "ENOSPC" must
     * match case exactly, while "No space left" matches in any case; with no match the result is
     * "import_failed".
     */
    private fun errorCode(error: Throwable?): String {
        var current = error
        while (current != null) {
            val msg = current.message ?: ""
            if (msg.contains("ENOSPC", ignoreCase = false) || msg.contains("No space left", ignoreCase = true)) {
                return "storage_full"
            }
            if (current is FileNotFoundException || msg == "source not found" || msg == "open input failed") {
                return "asset_missing"
            }
            current = current.cause
        }
        return "import_failed"
    }

    /**
     * Chooses between ACTION_PICK_IMAGES and ACTION_GET_CONTENT in pickSystemMedia: the system
     * photo picker is used on API 33 and up, or on API 30 to 32 when the R extension version is at
     * least 2.
     */
    private fun photoPickerAvailable(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)
    }

    /**
     * Always includes empty "items" and "assets" arrays, so JavaScript sees the same shape for
     * every cancel or failure; "message" appears only when an error is given.
     */
    fun pickResult(status: Int, error: String? = null): WritableMap = Arguments.createMap().apply {
        putInt("status", status)
        putArray("items", Arguments.createArray())
        putArray("assets", Arguments.createArray())
        if (error != null) {
            putString("message", error)
        }
    }

    /**
     * Imports each picked document in order and keeps only the first error code, so later failures
     * never overwrite it.
     */
    fun resolveDocuments(promise: Promise, uris: List<Uri>) {
        val items = ArrayList<Map<String, Any?>>()
        var importError: String? = null
        uris.forEach { uri ->
            try {
                reactApplicationContext.let { items.add(MediaUtils.importLocalFile(it, uri.toString(), null, null, false, "document")) }
            } catch (error: Throwable) {
                if (importError == null) {
                    importError = errorCode(error)
                }
            }
        }
        val error = importError
        // The pick fails as a whole only when nothing imported or when the disk filled up. With
        // three uris where the second is missing, the result is status 1 with two items; if the
        // error were "storage_full", the two copies would be deleted and status -1 returned.
        if (error != null && (items.isEmpty() || error == "storage_full")) {
            // Removes the copies already made, so a failed pick leaves no imported files behind.
            items.forEach { item -> (item["path"] as? String)?.let { File(it).delete() } }
            promise.resolve(pickResult(-1, error))
            return
        }
        val itemsArray = Arguments.createArray()
        items.forEach { itemsArray.pushMap(toWritable(it)) }
        promise.resolve(Arguments.createMap().apply {
            putInt("status", 1)
            putArray("items", itemsArray)
        })
    }

    /**
     * Failures on single uris are swallowed. When every uri fails, status is 0, the same value a
     * cancel produces, not a negative error.
     */
    fun resolveSystemMedia(promise: Promise, uris: List<Uri>) {
        val assets = Arguments.createArray()
        uris.forEach { uri ->
            try {
                reactApplicationContext.let { assets.pushMap(toWritable(MediaUtils.getFileInfo(it, uri))) }
            } catch (_: Throwable) {
            }
        }
        promise.resolve(Arguments.createMap().apply {
            putInt("status", if (assets.size() > 0) 1 else 0)
            putArray("assets", assets)
        })
    }

    /**
     * Result map for upload calls; "httpStatus" and "error" are added only when non-null.
     */
    private fun result(status: Int, httpStatus: Int? = null, error: String? = null): WritableMap {
        return Arguments.createMap().apply {
            putInt("status", status)
            if (httpStatus != null) putInt("httpStatus", httpStatus)
            if (error != null) putString("error", error)
        }
    }

    /**
     * Every path out of start wipes the cipher key: the early return when the file is missing, and
     * the executor task once the upload ends.
     */
    private fun start(uploadId: String, path: String, parts: List<PartSpec>, promise: Promise, cipher: ChunkedFileCipher? = null) {
        val file = File(path)
        if (!file.exists()) {
            cipher?.wipeKey()
            promise.resolve(result(-3, error = "file not found"))
            return
        }
        val session = UploadSession(this, uploadId, file, parts, cipher)
        // Any earlier session under the same id is cancelled before this one replaces it in the
        // map.
        uploads[uploadId]?.cancel()
        uploads[uploadId] = session
        ioExecutor.execute {
            val response = try {
                val etags = session.uploadAll()
                val map = result(1)
                // Multipart uploads report the etag of every part, ordered by part number
                if (parts.first().partNumber != null) {
                    // partNumber is null only in the single-part list built by uploadFile, so only
                    // part uploads report etags.
                    val array = Arguments.createArray()
                    for (partNumber in etags.keys.sorted()) {
                        val entry = Arguments.createMap()
                        entry.putInt("partNumber", partNumber)
                        entry.putString("etag", etags[partNumber])
                        array.pushMap(entry)
                    }
                    map.putArray("etags", array)
                }
                map
            } catch (error: Throwable) {
                when {
                    // The cancel flag is checked first, so an error caused by cancelling counts as
                    // a cancel, except HTTP status errors, which keep their code. For example, a
                    // cancelled session that hits an IOException resolves status 0, while one that
                    // got a 403 resolves status -1 with httpStatus 403.
                    session.cancelled.get() && error !is HttpStatusException -> result(0)
                    error is AbortedException -> result(0)
                    error is HttpStatusException -> result(-1, error.statusCode, error.message)
                    else -> result(-1, error = error.message ?: error.javaClass.simpleName)
                }
            }
            // Two-argument remove deletes the entry only if it still maps to this session, so a
            // newer session started under the same id stays tracked.
            uploads.remove(uploadId, session)
            cipher?.wipeKey()
            promise.resolve(response)
        }
    }

    /**
     * Runs on the UI thread because it needs the current activity. pendingPick is set before the
     * picker launches and is reset if launching throws, for example when no app handles the
     * intent, which resolves "no_picker". The stored limit is at least 1.
     */
    private fun startPick(requestCode: Int, intent: Intent, limit: Int, promise: Promise) {
        UiThreadUtil.runOnUiThread {
            val activity = reactApplicationContext.currentActivity
            if (activity == null) {
                promise.resolve(pickResult(-1, "no_activity"))
                return@runOnUiThread
            }
            if (pendingPick != null) {
                promise.resolve(pickResult(-1, "busy"))
                return@runOnUiThread
            }
            pendingPick = PromiseHolder(requestCode, promise, limit.coerceAtLeast(1))
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (_: Throwable) {
                pendingPick = null
                promise.resolve(pickResult(-1, "no_picker"))
            }
        }
    }

    @ReactMethod
    fun cancelPicker() {
        // Clears pendingPick before resolving with status 0 so a new pick can start, and asks the
        // activity to finish the picker by its request code.
        UiThreadUtil.runOnUiThread {
            val holder = pendingPick ?: return@runOnUiThread
            pendingPick = null
            try {
                reactApplicationContext.currentActivity?.finishActivity(holder.requestCode)
            } catch (_: Throwable) {
            }
            holder.promise.resolve(pickResult(0))
        }
    }

    @ReactMethod
    fun uploadFile(uploadId: String, path: String, url: String, headers: ReadableMap, promise: Promise) {
        @Suppress("UNCHECKED_CAST")
        val hash = headers.toHashMap() as HashMap<String, Any?>
        val cleanHeaders = HashMap<String, String>()
        hash.forEach { (key, value) ->
            if (value != null) {
                cleanHeaders[key] = if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()
            }
        }
        // A single part with a null partNumber, so start treats the upload as one request and
        // returns no etags.
        val parts = listOf(PartSpec(null, url, 0L, -1L, cleanHeaders))
        start(uploadId, path, parts, promise, null)
    }

    @ReactMethod
    fun uploadParts(uploadId: String, path: String, parts: ReadableArray, promise: Promise) {
        val partSpecs = ArrayList<PartSpec>()
        // Every part must carry url, partNumber, start and end; one bad entry fails the whole call
        // before any upload begins.
        for (i in 0 until parts.size()) {
            val part = parts.getMap(i)
            val url = part?.getString("url")
            if (part == null || url == null || !part.hasKey("partNumber") || !part.hasKey("start") || !part.hasKey("end")) {
                promise.resolve(result(-1, error = "invalid parts"))
                return
            }
            val start = part.getDouble("start").toLong()
            val end = part.getDouble("end").toLong()
            // Each range must be non-empty: start 0 with end 5242880 passes, but equal or reversed
            // bounds are rejected.
            if (end <= start) {
                promise.resolve(result(-1, error = "invalid parts"))
                return
            }
            partSpecs.add(PartSpec(part.getInt("partNumber"), url, start, end, emptyMap()))
        }
        if (partSpecs.isEmpty()) {
            promise.resolve(result(-1, error = "empty parts"))
            return
        }
        start(uploadId, path, partSpecs, promise, null)
    }

    @ReactMethod
    fun uploadPartsEncrypted(uploadId: String, path: String, parts: ReadableArray, encrypt: ReadableMap, promise: Promise) {
        // The cipher is parsed before the parts, so every later early return must wipe its key.
        val cipher = MediaUtils.parseEncryptionSpec(encrypt)
        if (cipher == null) {
            promise.resolve(result(-1, error = "invalid encrypt"))
            return
        }

        val partSpecs = ArrayList<PartSpec>()
        for (i in 0 until parts.size()) {
            val part = parts.getMap(i)
            val url = part?.getString("url")
            if (part == null || url == null || !part.hasKey("partNumber") || !part.hasKey("start") || !part.hasKey("end")) {
                cipher.wipeKey()
                promise.resolve(result(-1, error = "invalid parts"))
                return
            }
            partSpecs.add(
                PartSpec(
                    part.getInt("partNumber"),
                    url,
                    part.getDouble("start").toLong(),
                    part.getDouble("end").toLong(),
                    emptyMap(),
                )
            )
        }

        // validateParts returns an error message, or null when the ranges fit the cipher; any
        // message is passed straight back to JavaScript.
        UploadCrypto.validateParts(cipher, partSpecs.map { Triple(it.partNumber ?: 0, it.start, it.end) })?.let { error ->
            cipher.wipeKey()
            promise.resolve(result(-1, error = error))
            return
        }

        val source = File(path)
        // Sizes are compared only when the source exists. A missing file falls through to start,
        // which resolves -3 "file not found" and wipes the key.
        if (source.exists() && source.length() != cipher.plainSize) {
            cipher.wipeKey()
            promise.resolve(result(-1, error = "size mismatch"))
            return
        }
        start(uploadId, path, partSpecs, promise, cipher)
    }

    @ReactMethod
    fun cancelUpload(uploadId: String) {
        // An unknown id does nothing; a known session is only cancelled here, and its own executor
        // task resolves its promise.
        uploads[uploadId]?.cancel()
    }

    @ReactMethod
    fun getPickerConfig(promise: Promise) {
        promise.resolve(Arguments.createMap().apply {
            putString("albumMode", "custom")
            putInt("sdkInt", Build.VERSION.SDK_INT)
        })
    }

    @ReactMethod
    fun importFile(src: String, name: String, mime: String, isImage: Boolean, promise: Promise) {
        // The import runs on ioExecutor so copying does not block the bridge thread.
        ioExecutor.execute(DispatchRunnable(promise, this, src, name, mime, isImage, 0))
    }

    @ReactMethod
    fun importPicked(src: String, name: String, mime: String, isImage: Boolean, original: Boolean, promise: Promise) {
        ioExecutor.execute {
            try {
                // The mode is "original" or "compressed". Failures reject with the code from
                // errorCode, so JavaScript can tell a full disk from a missing source.
                promise.resolve(toWritable(MediaUtils.importLocalFile(reactApplicationContext, src, name, mime, isImage, if (original) "original" else "compressed")))
            } catch (error: Throwable) {
                promise.reject(errorCode(error), error.message, error)
            }
        }
    }

    @ReactMethod
    fun listAlbums(types: ReadableArray, promise: Promise) {
        val mediaTypes = typesOf(types)
        ioExecutor.execute(DispatchTask(23, this, mediaTypes, promise))
    }

    @ReactMethod
    fun listAssets(albumId: String, types: ReadableArray, offset: Double, limit: Double, promise: Promise) {
        val mediaTypes = typesOf(types)
        ioExecutor.execute {
            try {
                // Doubles are truncated, then clamped: offset -5 with limit 0 becomes offset 0
                // with limit 1.
                promise.resolve(toWritable(MediaUtils.getAlbumAssets(reactApplicationContext, albumId, mediaTypes, offset.toInt().coerceAtLeast(0), limit.toInt().coerceAtLeast(1))))
            } catch (error: Throwable) {
                promise.reject("list_failed", error.message, error)
            }
        }
    }

    @ReactMethod
    fun thumbnails(uris: ReadableArray, size: Double, promise: Promise) {
        // Null entries are skipped. The size is clamped to 64..600 pixels: 32 gives 64, 1000 gives
        // 600 and 128.7 gives 128.
        val list = ArrayList<String>()
        for (i in 0 until uris.size()) {
            uris.getString(i)?.let { list.add(it) }
        }
        val px = size.toInt().coerceIn(64, 600)
        ioExecutor.execute {
            try {
                // Split the uris into up to four batches rendered in parallel
                val chunks: List<List<String>> = if (list.isEmpty()) emptyList() else list.chunked(maxOf(1, (list.size + 3) / 4))
                // Chunk size rounds up: 10 uris give size 3 and chunks of 3, 3, 3 and 1; 2 uris
                // give two chunks of one. Each chunk becomes a task on the four-thread
                // thumbExecutor.
                val futures = chunks.map { chunk ->
                    thumbExecutor.submit(RetryTask(this, chunk, px, 0))
                }
                val out = Arguments.createMap()
                // get blocks this io thread until each batch finishes, and one failed batch
                // rejects the whole call. Uris without a thumbnail are simply absent from the
                // result map.
                futures.forEach { future ->
                    @Suppress("UNCHECKED_CAST")
                    (future.get() as Map<String, String>).forEach { (uri, thumb) -> out.putString(uri, thumb) }
                }
                promise.resolve(out)
            } catch (error: Throwable) {
                promise.reject("thumb_failed", error.message, error)
            }
        }
    }

    @ReactMethod
    fun clearStaging() {
    }

    @ReactMethod
    fun cancelStage(assetId: String) {
    }

    @ReactMethod
    fun setShareEntryEnabled(enabled: Boolean) {
        // Enables or disables the share-target alias component, writing only when the state
        // differs. DONT_KILL_APP keeps the process running, and failures are only logged.
        try {
            val packageManager = reactApplicationContext.packageManager
            val alias = ComponentName(reactApplicationContext, "com.cyvelor.ShareTargetAlias")
            val state = if (enabled) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }
            if (packageManager.getComponentEnabledSetting(alias) != state) {
                packageManager.setComponentEnabledSetting(alias, state, PackageManager.DONT_KILL_APP)
            }
        } catch (error: Throwable) {
            Log.w("BonbonShare", "setShareEntryEnabled failed", error)
        }
    }

    @ReactMethod
    fun takePendingShare(promise: Promise) {
        // Reads and clears the pending share under the handler's lock, so each share is handed out
        // at most once; with nothing pending, the promise resolves null.
        val payload = synchronized(ShareIntentHandler.lock) {
            val value = ShareIntentHandler.pendingShare
            ShareIntentHandler.pendingShare = null
            value
        }
        @Suppress("UNCHECKED_CAST")
        promise.resolve(payload?.let { toWritable(it as Map<String, Any?>) })
    }

    @ReactMethod
    fun getLocalDir(promise: Promise) {
        // Same LocalFiles root that readChunk limits reads to; it is created on demand.
        val dir = File(reactApplicationContext.cacheDir, "LocalFiles")
        if (!dir.exists()) dir.mkdirs()
        promise.resolve(dir.absolutePath)
    }

    @ReactMethod
    @SuppressLint("NewApi")
    fun pickSystemMedia(limit: Double, types: ReadableArray, promise: Promise) {
        val mediaTypes = typesOf(types)
        val max = limit.toInt().coerceAtLeast(1)
        // A single MIME filter is used only when exactly one of image or video is requested.
        val single = when {
            mediaTypes.image && !mediaTypes.video -> "image/*"
            mediaTypes.video && !mediaTypes.image -> "video/*"
            else -> null
        }
        val intent = if (photoPickerAvailable()) {
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                if (single != null) type = single
                if (max > 1) {
                    // If the system limit cannot be read, the requested max is used; for example,
                    // max 50 with a cap of 100 sends 50. Without this extra, the picker stays
                    // single-select.
                    val cap = runCatching { MediaStore.getPickImagesMaxLimit() }.getOrDefault(max)
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, minOf(max, cap))
                }
            }
        } else {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = single ?: "*/*"
                if (single == null) putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
            }
        }
        startPick(REQ_SYSTEM_MEDIA, intent, max, promise)
    }

    @ReactMethod
    fun pickDocuments(limit: Double, promise: Promise) {
        // The limit is not clamped here; startPick stores at least 1, and multi-select is allowed
        // only above 1.
        val max = limit.toInt()
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1)
        }
        startPick(REQ_DOCUMENTS, intent, max, promise)
    }

    @ReactMethod
    fun shareToSystem(files: ReadableArray, text: String, mimeType: String, promise: Promise) {
        // Runs on the UI thread because it starts an activity; shareOut waits for its result.
        UiThreadUtil.runOnUiThread(ModuleRunnable(shareOut, promise, files, text, mimeType))
    }

    @ReactMethod
    fun readChunk(path: String, offset: Double, length: Double, promise: Promise) {
        ioExecutor.execute {
            try {
                // Both paths are made canonical before the prefix check, so ".." parts and
                // symbolic links cannot escape the root. The appended separator rejects siblings
                // such as "LocalFiles2" and the root itself.
                val root = File(reactApplicationContext.cacheDir, "LocalFiles")
                if (!root.exists()) root.mkdirs()
                val rootPath = root.canonicalFile.path
                val file = File(path).canonicalFile
                // Only files inside the local cache directory may be read
                if (!file.path.startsWith(rootPath + File.separator)) {
                    promise.reject("read_failed", "path outside local dir")
                    return@execute
                }
                // NaN, infinite or negative offsets read from 0; larger offsets are capped at
                // 9.0E15 before the conversion to Long.
                val start = if (offset.isFinite() && offset > 0) {
                    kotlin.math.floor(minOf(offset, 9.0E15)).toLong()
                } else 0L
                // Each read is capped at MAX_READ_BYTES, so a length of 5000000 reads at most
                // 1048576 bytes; a zero or invalid length yields an empty result.
                val len = if (length.isFinite() && length > 0) {
                    kotlin.math.floor(minOf(length, MAX_READ_BYTES.toDouble())).toInt()
                } else 0
                val buffer = ByteArray(len)
                var total = 0
                RandomAccessFile(file, "r").use { raf ->
                    if (len > 0 && start < raf.length()) {
                        raf.seek(start)
                        // read may return fewer bytes than asked, so the loop continues until the
                        // buffer is full or the file ends. Only the first total bytes are encoded.
                        while (total < len) {
                            val n = raf.read(buffer, total, len - total)
                            if (n < 0) break
                            total += n
                        }
                    }
                }
                promise.resolve(Arguments.createMap().apply {
                    putString("base64", Base64.encodeToString(buffer, 0, total, Base64.NO_WRAP))
                    putInt("bytesRead", total)
                })
            } catch (error: Throwable) {
                promise.reject("read_failed", error.message, error)
            }
        }
    }

    /**
     * Events are dropped silently when no React instance is active, so callers on background
     * threads never throw here.
     */
    fun emit(event: String, data: WritableMap) {
        val context = reactApplicationContext
        if (!context.hasActiveReactInstance()) return
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(event, data)
    }

    /**
     * Turns plain maps into bridge maps. Int is matched before Number so whole ints stay ints;
     * Long and other numbers become doubles because the bridge map has no long type. Nested maps
     * convert recursively, list items other than maps, strings and numbers are pushed as null, and
     * any other value is stored as its toString().
     */
    private fun toWritable(map: Map<String, Any?>): WritableMap {
        val out = Arguments.createMap()
        for ((key, value) in map) {
            when (value) {
                null -> out.putNull(key)
                is String -> out.putString(key, value)
                is Boolean -> out.putBoolean(key, value)
                is Int -> out.putInt(key, value)
                is Long -> out.putDouble(key, value.toDouble())
                is Number -> out.putDouble(key, value.toDouble())
                is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    out.putMap(key, toWritable(value as Map<String, Any?>))
                }
                is List<*> -> {
                    val array = Arguments.createArray()
                    for (item in value) {
                        when (item) {
                            is Map<*, *> -> {
                                @Suppress("UNCHECKED_CAST")
                                array.pushMap(toWritable(item as Map<String, Any?>))
                            }
                            is String -> array.pushString(item)
                            is Number -> array.pushDouble(item.toDouble())
                            else -> array.pushNull()
                        }
                    }
                    out.putArray(key, array)
                }
                else -> out.putString(key, value.toString())
            }
        }
        return out
    }

    /**
     * Unknown strings are ignored, so ["audio"] or an empty array both mean image and video.
     */
    private fun typesOf(types: ReadableArray): MediaTypes {
        val list = ArrayList<String>()
        for (i in 0 until types.size()) {
            types.getString(i)?.let { list.add(it) }
        }
        val image = list.contains("image")
        val video = list.contains("video")
        // No known type requested means both
        if (!image && !video) {
            return MediaTypes(true, true)
        }
        return MediaTypes(image, video)
    }

    /**
     * clipData items come first, then data. The LinkedHashSet keeps that order and drops a uri
     * that appears in both places.
     */
    fun urisOf(intent: Intent): List<Uri> {
        val result = LinkedHashSet<Uri>()
        intent.clipData?.let { clip ->
            for (i in 0 until clip.itemCount) {
                clip.getItemAt(i)?.uri?.let { result.add(it) }
            }
        }
        intent.data?.let { result.add(it) }
        return result.toList()
    }

    /**
     * Runs when the React instance is torn down. It detaches the global share listener only if it
     * is still this module's, cancels every upload, removes the activity listener, resolves any
     * open pick with status 0 and releases shareOut.
     */
    override fun invalidate() {
        if (ShareIntentHandler.shareListener === shareListener) {
            ShareIntentHandler.shareListener = null
        }
        uploads.values.forEach { it.cancel() }
        reactApplicationContext.removeActivityEventListener(activityListener)
        pendingPick?.promise?.resolve(pickResult(0))
        pendingPick = null
        shareOut.context.removeActivityEventListener(shareOut.resultListener)
        shareOut.finish(0, null)
        super.invalidate()
    }

    companion object {
        /**
         * Upper bound on bytes returned by one readChunk call, which is 1 MiB.
         */
        private const val MAX_READ_BYTES = 1048576
        private const val MAX_RETRIES = 3
        private const val PART_CONCURRENCY = 3
        /**
         * Distinct request codes so activity results from the document and media pickers can be
         * told apart.
         */
        private const val REQ_DOCUMENTS = 42201
        private const val REQ_SYSTEM_MEDIA = 42202

        /**
         * Cached pool shared by every module instance; it adds threads as tasks arrive, so long
         * uploads do not block imports or reads.
         */
        @JvmField
        val ioExecutor: ExecutorService = Executors.newCachedThreadPool()
        /**
         * Four threads, matching the at most four batches thumbnails submits per call.
         */
        private val thumbExecutor: ExecutorService = Executors.newFixedThreadPool(4)

        @JvmStatic
        fun importFileInBackground(promise: Promise, module: LocalFileModule, src: String, name: String, mime: String, isImage: Boolean) {
            try {
                promise.resolve(module.toWritable(MediaUtils.importLocalFile(module.reactApplicationContext, src, name, mime, isImage, "compressed")))
            } catch (error: Throwable) {
                promise.reject("import_failed", error.message, error)
            }
        }

        /**
         * Trims the thumbnail cache before listing, then converts each album map for the bridge.
         */
        fun listAlbumsInBackground(module: LocalFileModule, types: MediaTypes, promise: Promise) {
            try {
                val albums = Arguments.createArray()
                MediaUtils.trimThumbnailCache(module.reactApplicationContext)
                MediaUtils.getAlbums(module.reactApplicationContext, types).forEach { albums.pushMap(module.toWritable(it)) }
                promise.resolve(albums)
            } catch (error: Throwable) {
                promise.reject("list_failed", error.message, error)
            }
        }

        /**
         * Sends a "shareInbound" event that carries no data.
         */
        fun shareListenerOf(module: LocalFileModule) {
            module.emit("shareInbound", Arguments.createMap())
        }

        @JvmStatic
        fun createThumbnailMap(module: LocalFileModule, chunk: List<String>, px: Int): HashMap<String, String> {
            val context: Context = module.reactApplicationContext
            val dir = File(context.cacheDir, "picker_thumbs")
            dir.mkdirs()
            val resolver = context.contentResolver
            val ids = ArrayList<Long>()
            for (uri in chunk) {
                // Uris whose last segment is not a numeric id are left out of the query, and later
                // fail silently in the render loop.
                runCatching { ContentUris.parseId(Uri.parse(uri)) }.getOrNull()?.let { ids.add(it) }
            }
            // media id -> (date_modified, orientation)
            val meta = HashMap<Long, Pair<Long, Int>>()
            if (ids.isNotEmpty()) {
                // The ids are Longs, so the IN list holds only digits and commas.
                val selection = "_id IN (${ids.joinToString(",")})"
                // Fall back to a query without the orientation column
                val cursor: Cursor? = try {
                    // If the query with the orientation column throws, a second query without it
                    // runs; if that also fails, every uri gets default metadata.
                    resolver.query(MediaUtils.mediaContentUri(), arrayOf("_id", "date_modified", "orientation"), selection, null, null)
                } catch (_: Exception) {
                    try {
                        resolver.query(MediaUtils.mediaContentUri(), arrayOf("_id", "date_modified"), selection, null, null)
                    } catch (_: Exception) {
                        null
                    }
                }
                cursor?.use { c ->
                    val idColumn = c.getColumnIndexOrThrow("_id")
                    // A missing column gives index -1, so modified and orientation default to 0.
                    val modifiedColumn = c.getColumnIndex("date_modified")
                    val orientationColumn = c.getColumnIndex("orientation")
                    while (c.moveToNext()) {
                        meta[c.getLong(idColumn)] = Pair(
                            if (modifiedColumn >= 0) c.getLong(modifiedColumn) else 0L,
                            if (orientationColumn >= 0) c.getInt(orientationColumn) else 0,
                        )
                    }
                }
            }
            val thumbs = HashMap<String, String>()
            for (uri in chunk) {
                try {
                    val parsed = Uri.parse(uri)
                    val id = ContentUris.parseId(parsed)
                    // Ids absent from the query results use modified 0 and orientation 0.
                    val (modified, orientation) = meta[id] ?: Pair(0L, 0)
                    val isVideo = uri.contains("/video/")
                    // The cache name changes whenever the size or modification date does
                    val target = File(dir, (if (isVideo) "v" else "i") + id + "_" + px + "_" + modified + ".jpg")
                    if (!target.exists()) {
                        val bitmap = MediaUtils.loadThumbnail(resolver, parsed, id, isVideo, px, orientation)
                        if (bitmap != null) {
                            // The JPEG is written to a .tmp file and then renamed, so a
                            // half-written file never appears under the final name. If the rename
                            // fails, the temp file is deleted and the uri is left out.
                            val temp = File(dir, target.name + ".tmp")
                            FileOutputStream(temp).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                            bitmap.recycle()
                            if (!temp.renameTo(target)) {
                                temp.delete()
                            } else {
                                thumbs[uri] = Uri.fromFile(target).toString()
                            }
                        }
                    } else {
                        thumbs[uri] = Uri.fromFile(target).toString()
                    }
                } catch (_: Throwable) {
                }
            }
            // Errors on single uris are swallowed in the loop, so the map holds only thumbnails
            // that exist on disk.
            return thumbs
        }
    }
}
