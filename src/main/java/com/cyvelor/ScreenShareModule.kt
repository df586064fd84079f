/*
 * Bridges screen sharing to React Native JavaScript. start checks a parameter map and, if the
 * manager is IDLE, puts the manager in CONSENT with a pending request before launching the system
 * screen-capture consent prompt from the current activity. stop and module teardown post
 * ScreenShareManager.stop onto the manager's own handler. State changes that ScreenShareManager
 * reports through its shared callback are sent to JavaScript as "screenShareState" events. The
 * activity listener and callback are installed at construction and removed in invalidate.
 */
package com.cyvelor

import android.app.Activity
import android.content.Context
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.upload.ScreenShareActivityListener
import app.upload.ScreenShareManager
import app.upload.ScreenShareStartParams
import app.upload.ScreenShareStatus
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class ScreenShareModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Request code sent with the capture-consent intent launched in startCapture.
         */
        private const val REQ_CAPTURE = 23646

        /**
         * Static entry point that runs the same start logic as start, but on the caller's thread
         * instead of through a main-looper post.
         */
        @JvmStatic
        fun handleShareRequest(promise: Promise, module: ScreenShareModule, params: ReadableMap) =
            ModuleRunnableForProtect.startCapture(promise, module, params)
    }

    /**
     * start posts startCapture onto this handler, so the manager state check and the activity
     * launch run on the main looper.
     */
    val main = Handler(Looper.getMainLooper())

    private fun emit(state: String, reason: String?, message: String?) {
        val ctx = reactApplicationContext
        // Events raised while no React instance is active are dropped without notice.
        if (!ctx.hasActiveReactInstance()) return
        val body = Arguments.createMap().apply {
            putString("state", state)
            // A null reason or message leaves its key out of the event map instead of storing a
            // null value.
            if (reason != null) putString("reason", reason)
            if (message != null) putString("message", message)
        }
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("screenShareState", body)
    }

    /**
     * Registered with the React context in init and unregistered in invalidate.
     */
    private val activityListener = ScreenShareActivityListener(this)

    /**
     * Kept in a field so that invalidate can compare it by identity against
     * ScreenShareManager.callback.
     */
    private val stateListener: (String, String?, String?) -> Unit =
        { state, reason, message -> emit(state, reason, message) }

    init {
        reactContext.addActivityEventListener(activityListener)
        ScreenShareManager.callback = stateListener
    }

    override fun invalidate() {
        reactApplicationContext.removeActivityEventListener(activityListener)
        // Clears the callback only if it is still this module's lambda, so a callback set later by
        // another module instance stays in place.
        if (ScreenShareManager.callback === stateListener) {
            ScreenShareManager.callback = null
        }
        ScreenShareManager.mainHandler.post { ScreenShareManager.stop() }
        super.invalidate()
    }

    override fun getName(): String = "BonbonScreenShare"

    /**
     * Empty on purpose: JavaScript event emitters call addListener and removeListeners, and this
     * module does not count subscribers.
     */
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Double) {}

    /**
     * Missing keys and explicit nulls both give null.
     */
    private fun optString(map: ReadableMap, key: String): String? =
        if (map.hasKey(key) && !map.isNull(key)) map.getString(key) else null

    private fun parse(map: ReadableMap): ScreenShareStartParams? {
        // JavaScript numbers arrive as doubles and are truncated here, so 1400.9 becomes 1400. A
        // missing value becomes 0 and then fails the check below.
        val sdkAppId = if (map.hasKey("sdkAppId") && !map.isNull("sdkAppId"))
            map.getDouble("sdkAppId").toInt() else 0
        val roomId = optString(map, "strRoomId")
        val userId = optString(map, "userId")
        val userSig = optString(map, "userSig")
        // Any non-positive sdkAppId or missing or blank room, user or signature makes parse return
        // null, and startCapture reports that as invalid_params.
        if (sdkAppId <= 0 ||
            roomId.isNullOrBlank() ||
            userId.isNullOrBlank() ||
            userSig.isNullOrBlank()
        ) return null
        val systemAudio = map.hasKey("systemAudio") &&
            !map.isNull("systemAudio") && map.getBoolean("systemAudio")
        // Only the exact string "live" sets the live flag. Any other value, or no value, gives
        // false.
        val scene = optString(map, "scene")
        return ScreenShareStartParams(
            sdkAppId,
            roomId,
            userId,
            userSig,
            systemAudio,
            scene == "live",
            optString(map, "notificationText"),
            optString(map, "notificationStopText"),
        )
    }

    @ReactMethod
    fun getCapability(promise: Promise) {
        // supported is always true. System audio is reported only on Android 10 (Q) and later.
        val supported = true
        val systemAudio = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        promise.resolve(
            Arguments.createMap().apply {
                putBoolean("supported", supported)
                putBoolean("systemAudio", systemAudio)
            },
        )
    }

    @ReactMethod
    fun start(params: ReadableMap, promise: Promise) {
        // The promise is not settled here; startCapture resolves or rejects it once the post runs.
        main.post { ModuleRunnableForProtect.startCapture(promise, this, params) }
    }

    @ReactMethod
    fun stop(promise: Promise) {
        // Resolves at once, before the posted stop has run.
        ScreenShareManager.mainHandler.post { ScreenShareManager.stop() }
        promise.resolve(null)
    }

    private object ModuleRunnableForProtect {
        fun startCapture(promise: Promise, module: ScreenShareModule, params: ReadableMap) {
            // A start made in any non-IDLE state resolves without an error and shows no new
            // prompt.
            if (ScreenShareManager.state != ScreenShareStatus.IDLE) {
                promise.resolve(null)
                return
            }
            val p = module.parse(params)
            if (p == null) {
                promise.reject("invalid_params", "invalid params")
                return
            }
            val activity = module.reactApplicationContext.currentActivity
            if (activity == null) {
                promise.reject("no_activity", "no current activity")
                return
            }
            try {
                val mpm = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                    as MediaProjectionManager
                // The context, pending request, stopped flag and CONSENT state are all written
                // before the consent intent starts.
                ScreenShareManager.appContext = activity.applicationContext
                ScreenShareManager.pendingRequest = p
                ScreenShareManager.stopped = false
                ScreenShareManager.state = ScreenShareStatus.CONSENT
                activity.startActivityForResult(
                    mpm.createScreenCaptureIntent(),
                    REQ_CAPTURE,
                )
                // Resolving means the consent prompt was launched, not that capture has begun.
                promise.resolve(null)
            } catch (err: Exception) {
                // On an exception the manager gets RESULT_CANCELED, the code a refused prompt
                // returns, and the rejection carries only the exception's class name.
                ScreenShareManager.onConsentResult(activity, Activity.RESULT_CANCELED, null)
                promise.reject("start_failed", err.javaClass.simpleName)
            }
        }
    }
}
