package com.cyvelor

import app.upload.CancellableRequest
import app.upload.ChunkDecryptor
import app.upload.ChunkedFileCipher
import app.upload.CipherSelfTest
import app.upload.IntegrityException
import app.upload.MediaUtils
import android.content.ContextWrapper
import android.content.Intent
import android.util.Log
import android.view.WindowManager
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import runner.ReactiveTask

/**
 * React Native module that downloads chunk-encrypted media, decrypts it while
 * streaming into the cache, and opens local videos in [E2eeVideoPlayerActivity].
 * Cancellation goes through [cancelDownload].
 */
class E2eeMediaModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val TAG = "BonbonE2eeMedia"
    private const val BUFFER = 64 * 1024
    private const val PROGRESS_INTERVAL_MS = 250L
    private const val SPACE_MARGIN = 32L * 1024 * 1024

    // Shared pool for downloads and self-tests.
    private val io: ExecutorService = Executors.newCachedThreadPool()

    // Ensures the startup self-test runs at most once per process.
    @Volatile private var selfTested = false

    // ReactiveTask kind 16: the selfTest body, resolving { ok, failures }.
    fun runSelfTest(module: E2eeMediaModule, promise: Promise) {
      val result = runCatching { CipherSelfTest.runSelfTest(module.reactApplicationContext.cacheDir) }
        .getOrElse { t -> listOf(t.javaClass.simpleName) }
      promise.resolve(Arguments.createMap().apply {
        putBoolean("ok", result.isEmpty())
        val failures = Arguments.createArray()
        result.forEach { failures.pushString(it) }
        putArray("failures", failures)
      })
    }
  }

  private val downloads = ConcurrentHashMap<String, CancellableRequest>()

  override fun getName(): String = "BonbonE2eeMedia"

  // Runs the cipher self-test once on the I/O pool and logs the result; a
  // thrown error is reported by its class name only.
  init {
    // Only the first module instance in the process schedules the startup test. Later instances
    // skip it.
    if (!selfTested) {
      selfTested = true
      val context = reactApplicationContext
      io.execute {
        val failures = runCatching { CipherSelfTest.runSelfTest(context.cacheDir) }
          .getOrElse { t -> listOf(t.javaClass.simpleName) }
        if (failures.isEmpty()) {
          Log.i(TAG, "A256GCM-CHUNK self-test PASS")
        } else {
          Log.e(TAG, "A256GCM-CHUNK self-test FAIL $failures")
        }
      }
    }
  }

  /**
   * These no-op methods let the JS event emitter subscribe to this module's events.
   */
  @ReactMethod
  fun addListener(eventName: String) {}

  @ReactMethod
  fun removeListeners(count: Double) {}

  private fun emit(eventName: String, params: WritableMap) {
    val ctx: ReactContext = reactApplicationContext
    // Without an active React instance the event is dropped rather than sent.
    if (!ctx.hasActiveReactInstance()) return
    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  private fun fail(error: String): WritableMap =
    Arguments.createMap().apply {
      putInt("status", -1)
      putString("error", error)
    }

  // `loaded` and `total` are ciphertext (input) byte counts.
  private fun emitProgress(id: String, loaded: Long, total: Long) {
    emit("e2eeMediaDownloadProgress", Arguments.createMap().apply {
      putString("downloadId", id)
      putDouble("loaded", loaded.toDouble())
      putDouble("total", total.toDouble())
    })
  }

  /**
   * Cancel an in-flight [downloadDecrypt]. The pending promise then resolves as
   * `cancelled`. No-op if the id is unknown or already finished.
   */
  @ReactMethod
  fun cancelDownload(downloadId: String) {
    downloads[downloadId]?.cancel()
  }

  // ---- eager streamed remote decrypt ---------------------------------------

  /**
   * Download a chunk-encrypted blob, decrypt it and write the plaintext to the
   * cache. Resolves `{ status: 1, localId, path, name, mime, size, type }` on
   * success and `{ status: -1, error }` on failure, including `cancelled`.
   *
   * The work runs on the shared pool so this call returns immediately.
   */
  @ReactMethod
  fun downloadDecrypt(downloadId: String, url: String, encrypt: ReadableMap, mime: String, promise: Promise) {
    val cipher = MediaUtils.parseEncryptionSpec(encrypt)
    if (cipher == null || downloadId.isEmpty() || !(url.startsWith("https://") || url.startsWith("http://"))) {
      // A parsed cipher may exist while the other params are invalid; release
      // it here since no download runs.
      cipher?.wipeKey()
      promise.resolve(fail("invalid params"))
      return
    }
    val request = CancellableRequest()
    // A reused id replaces the earlier request in the map, and that earlier request is cancelled
    // so two downloads never share one id.
    downloads.put(downloadId, request)?.cancel()
    io.execute {
      val result = try {
        run(downloadId, url, cipher, mime, request)
      } catch (t: Throwable) {
        // Diagnostic: the throwable's class name, never its message.
        Log.w(TAG, "download failed: ${t.javaClass.simpleName}")
        fail("network")
      } finally {
        // Release the key material and drop this request.
        cipher.wipeKey()
        // This removes the entry only while it still maps to this request, so an older job that
        // finishes late never drops a newer download with the same id.
        downloads.remove(downloadId, request)
      }
      // The promise resolves after the finally block, so the key is already wiped and the entry
      // removed when JS sees the result.
      promise.resolve(result)
    }
  }

  private fun run(
    downloadId: String,
    url: String,
    cipher: ChunkedFileCipher,
    mime: String,
    request: CancellableRequest
  ): WritableMap {
    val dir = File(reactApplicationContext.cacheDir, "LocalFiles").apply { if (!exists()) mkdirs() }
    // A usable space of 0 means unknown; only a known shortfall fails.
    val free = dir.usableSpace
    // The check keeps a 32 MiB margin. For example, with plainSize 100 MiB, any known free space
    // from 1 byte up to just under 132 MiB fails.
    if (free in 1 until (cipher.plainSize + SPACE_MARGIN)) return fail("storage_full")

    val safeMime = mime.ifBlank { "application/octet-stream" }
    // The MIME type is lowercased because the extension lookup is case-sensitive. Unknown or blank
    // results fall back to "bin".
    val ext = MimeTypeMap.getSingleton()
      .getExtensionFromMimeType(safeMime.lowercase(Locale.ROOT))?.takeIf { it.isNotBlank() } ?: "bin"
    val localId = UUID.randomUUID().toString()
    val out = File(dir, "$localId.$ext")

    // The connection is attached to the request so cancel can reach an in-flight transfer. It is
    // cleared again in finally before disconnecting.
    val conn = (URL(url).openConnection() as HttpURLConnection).also { request.connection = it }
    var committed = false
    try {
      conn.connectTimeout = 30_000
      conn.readTimeout = 60_000
      conn.useCaches = false
      // Disable transport compression so Content-Length is the on-wire
      // ciphertext length and chunk framing is not mixed with gzip bytes.
      conn.setRequestProperty("Accept-Encoding", "identity")
      // The download may already have been cancelled; skip connecting.
      if (request.cancelled.get()) return fail("cancelled")
      val code = try {
        conn.responseCode
      } catch (e: IOException) {
        // A cancelled download surfaces as `cancelled` rather than a
        // transport error.
        if (request.cancelled.get()) return fail("cancelled")
        return fail("network")
      }
      if (code !in 200..299) return fail("http $code")

      // A known Content-Length must equal the expected ciphertext size.
      val contentLength = conn.contentLengthLong
      // A Content-Length of -1 (unknown, e.g. chunked transfer) skips this check and leaves size
      // validation to the decryptor and the final length check.
      if (contentLength >= 0L && contentLength != cipher.encryptedSize()) return fail("integrity")
      val expectedEncrypted = cipher.encryptedSize()

      // Stream the ciphertext through the decryptor, writing plaintext
      // straight to disk.
      try {
        BufferedOutputStream(FileOutputStream(out), BUFFER).use { sink ->
          val decryptor = ChunkDecryptor(cipher, sink)
          conn.inputStream.use { input ->
            val buf = ByteArray(BUFFER)
            var lastEmit = 0L
            while (true) {
              // Cancellation is checked before every read. A cancel that lands during a blocking
              // read surfaces as an IOException and is mapped back to `cancelled` below.
              if (request.cancelled.get()) return fail("cancelled")
              val read = input.read(buf)
              if (read < 0) break
              decryptor.write(buf, 0, read)
              val now = System.currentTimeMillis()
              // lastEmit starts at 0, so the first chunk always emits. After that, events are
              // spaced at least 250 ms apart.
              if (now - lastEmit >= PROGRESS_INTERVAL_MS) {
                emitProgress(downloadId, decryptor.inputLength, expectedEncrypted)
                lastEmit = now
              }
            }
          }
          // finish runs inside `use`, so the sink is still open for anything it writes and is
          // flushed and closed before the length check below.
          decryptor.finish()
        }
      } catch (e: IntegrityException) {
        return fail("integrity")
      } catch (e: IOException) {
        if (request.cancelled.get()) return fail("cancelled")
        val message = e.message ?: ""
        // When disk-full errors are detected only by message text, any other I/O failure is
        // reported as `network`.
        return fail(if (message.contains("ENOSPC") || message.contains("No space")) "storage_full" else "network")
      }

      // This always sends a final 100% event, even when the last in-loop emit was throttled.
      emitProgress(downloadId, expectedEncrypted, expectedEncrypted)
      // The written plaintext must match the declared size.
      if (out.length() != cipher.plainSize) return fail("integrity")
      // This is set only after every check has passed. Any earlier return or throw leaves the
      // partial file to be deleted in finally.
      committed = true

      val type = when {
        safeMime.startsWith("image/") -> "image"
        safeMime.startsWith("video/") -> "video"
        else -> "file"
      }
      return Arguments.createMap().apply {
        putInt("status", 1)
        putString("localId", localId)
        putString("path", out.absolutePath)
        putString("name", "$localId.$ext")
        putString("mime", safeMime)
        putDouble("size", cipher.plainSize.toDouble())
        putString("type", type)
      }
    } finally {
      request.connection = null
      conn.disconnect()
      // Every path that does not hand out the file deletes the partial plaintext.
      if (!committed) out.delete()
    }
  }

  // ---- E2EE cipher self-test -----------------------------------------------

  /**
   * Re-runs the cipher self-test on the shared I/O pool and resolves
   * `{ ok, failures }`. Never rejects; a thrown error is reported by its class
   * name.
   */
  @ReactMethod
  fun selfTest(promise: Promise) {
    io.execute(ReactiveTask(this, 16, promise))
  }

  /**
   * Open a local video file in [E2eeVideoPlayerActivity], passing along whether
   * the host window has `FLAG_SECURE` set.
   *
   * Resolves `{ status: 1 }` when the activity launched, `{ status: -3 }` when
   * the file does not exist, and `{ status: -1 }` on any other failure.
   *
   * Log hygiene: only the caught exception's class name is logged.
   */
  @ReactMethod
  fun playLocalVideo(path: String, promise: Promise) {
    val clean = path.removePrefix("file://")
    val file = File(clean)
    if (!file.isFile) {
      promise.resolve(Arguments.createMap().apply { putInt("status", -3) })
      return
    }
    // Start from the current Activity when there is one, else from the
    // application context in a new task.
    val activity = reactApplicationContext.currentActivity
    val ctx: ContextWrapper = activity ?: reactApplicationContext
    try {
      // Carry the host window's FLAG_SECURE over to the player.
      val activityFlags = activity?.window?.attributes?.flags ?: 0
      val secure = (activityFlags and WindowManager.LayoutParams.FLAG_SECURE) != 0
      val intent = Intent(ctx, E2eeVideoPlayerActivity::class.java).apply {
        putExtra("path", file.absolutePath)
        putExtra("secure", secure)
        // Starting an activity from a non-Activity context requires a new task.
        if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      ctx.startActivity(intent)
      promise.resolve(Arguments.createMap().apply { putInt("status", 1) })
    } catch (e: Exception) {
      Log.w(TAG, "playLocalVideo failed: ${e.javaClass.simpleName}")
      promise.resolve(Arguments.createMap().apply { putInt("status", -1) })
    }
  }

  /**
   * Teardown cancels every in-flight download, so each pending promise resolves as `cancelled`.
   */
  override fun invalidate() {
    downloads.values.forEach { it.cancel() }
    super.invalidate()
  }
}
