/*
 * Exposes notifications and a background-send service to JavaScript. show posts an error-category
 * notification that opens MainActivity with a URL extra when tapped. A URL waiting in
 * MediaUtils.pendingNoticeUrl is taken and cleared under MediaUtils.LOCK. The open listener pushes
 * it as a "sendNoticeOpenUrl" event while JavaScript has listeners, or takePendingUrl pulls it, so
 * each stored URL goes out once. beginBackgroundSend and endBackgroundSend post to the main thread
 * and start or stop SendBackgroundService through its static running, startPending and instance
 * fields. Expiry warnings return as "backgroundSendExpiring" events.
 */
package com.cyvelor

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import app.upload.MediaUtils
import app.upload.NotificationChannels
import app.upload.PlatformApi

class SendNoticeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Number of JavaScript subscriptions, tracked through addListener and removeListeners. It is
     * volatile so the open listener reads the latest count on whatever thread it runs.
     */
    @Volatile
    private var listenerCount = 0

    private fun emit(name: String, body: WritableMap) {
        val ctx = reactApplicationContext
        if (!ctx.hasActiveReactInstance()) return
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(name, body)
    }

    /**
     * With no listeners the URL is not consumed, so it stays pending for takePendingUrl.
     */
    private val openListener: () -> Unit = {
        if (listenerCount > 0 && reactApplicationContext.hasActiveReactInstance()) {
            // The take-and-clear happens under the lock, so this path and takePendingUrl cannot
            // both get the same URL.
            val url = synchronized(MediaUtils.LOCK) {
                MediaUtils.pendingNoticeUrl?.also {
                    MediaUtils.pendingNoticeUrl = null
                }
            }
            if (url != null) {
                emit("sendNoticeOpenUrl", Arguments.createMap().apply { putString("url", url) })
            }
        }
    }

    /**
     * WritableMap has no long setter, so the remaining milliseconds are sent as a double.
     */
    private val expiringListener: Function1<Long, Unit> = { remainingMs ->
        emit("backgroundSendExpiring", Arguments.createMap().apply { putDouble("remainingMs", remainingMs.toDouble()) })
    }

    init {
        MediaUtils.noticeOpenListener = openListener
        SendBackgroundService.expiringListener = expiringListener
    }

    override fun invalidate() {
        // Clears each static listener only while it still holds this module's lambda, leaving any
        // newer module's listener in place.
        if (MediaUtils.noticeOpenListener == openListener) MediaUtils.noticeOpenListener = null
        if (SendBackgroundService.expiringListener == expiringListener) {
            SendBackgroundService.expiringListener = null
        }
        // 在主线程结束后台发送
        mainHandler.post {
            SendBackgroundService.running = false
            val s = SendBackgroundService.instance
            // While a start is pending, only running is cleared and no stop is issued.
            if (s != null && !SendBackgroundService.startPending) s.stopWithReason("end")
        }
        super.invalidate()
    }

    override fun getName(): String = "BonbonSendNotice"

    @ReactMethod
    fun addListener(eventName: String) { listenerCount++ }

    @ReactMethod
    fun removeListeners(count: Double) {
        // Clamped at zero: a count of 3 with 5 removals gives 0.
        listenerCount = (listenerCount - count.toInt()).let { if (it < 0) 0 else it }
    }

    @ReactMethod
    fun takePendingUrl(promise: Promise) {
        val url = synchronized(MediaUtils.LOCK) {
            // Resolves null when nothing is pending. A URL returned here can no longer be
            // delivered by the open listener.
            MediaUtils.pendingNoticeUrl?.also { MediaUtils.pendingNoticeUrl = null }
        }
        promise.resolve(url)
    }

    @ReactMethod
    fun beginBackgroundSend(title: String, text: String, channelName: String, promise: Promise) {
        // Posted to the main looper so the service flags are checked and written on one thread.
        mainHandler.post { service.beginSend(promise, this, title, text, channelName) }
    }

    @ReactMethod
    fun endBackgroundSend() {
        mainHandler.post { service.endSend() }
    }

    /**
     * Start and stop logic for the background service, run on the main looper when reached through
     * the React methods.
     */
    private object service {
        fun beginSend(promise: Promise, module: SendNoticeModule, title: String, text: String, channelName: String) {
            // 已在运行且服务存在或正在启动时不再重复启动
            val already = SendBackgroundService.running &&
                (SendBackgroundService.instance != null || SendBackgroundService.startPending)
            if (already) {
                // Resolves 1 both here and after a fresh start, so the result does not tell the
                // two cases apart.
                promise.resolve(1); return
            }
            val ctx = module.reactApplicationContext
            val ok = try {
                val intent = Intent(ctx, SendBackgroundService::class.java)
                // Title, text and channel name go into static fields for the service; the intent
                // itself carries no extras.
                SendBackgroundService.lastTitle = title
                SendBackgroundService.lastText = text
                SendBackgroundService.lastChannelName = channelName
                SendBackgroundService.running = true
                SendBackgroundService.expiryFired = false
                // The deadline is 180,000 ms (three minutes) ahead on the elapsedRealtime clock,
                // which keeps running while the device sleeps.
                SendBackgroundService.deadlineMs =
                    SystemClock.elapsedRealtime() + 180_000L
                // While startPending is true, endSend and invalidate clear running but do not call
                // stopWithReason.
                SendBackgroundService.startPending = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.startForegroundReact(ctx, intent)
                } else {
                    ctx.startService(intent)
                }
                true
            } catch (e: Exception) {
                Log.w("BonbonSendBg", "startForegroundService failed", e)
                SendBackgroundService.running = false
                SendBackgroundService.startPending = false
                false
            }
            // Resolves 1 on success and -1 when starting the service threw.
            promise.resolve(if (ok) 1 else -1)
        }

        fun endSend() {
            // running is cleared even when no instance can be stopped yet.
            SendBackgroundService.running = false
            val svc = SendBackgroundService.instance
            if (svc != null && !SendBackgroundService.startPending) {
                svc.stopWithReason("end")
            }
        }
    }

    /**
     * Resolves 1 when posted, -2 when notifications are not allowed or the channel is blocked, and
     * -1 on any other failure.
     */
    @ReactMethod
    fun show(id: String, title: String, body: String, url: String, channelName: String, promise: Promise) {
        val ctx = reactApplicationContext
        val result = try {
            val appCtx = ctx.applicationContext
            val nm = appCtx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Before Android 13 there is no runtime permission to check, so only the app-level
            // notification switch decides.
            val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                appCtx.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) false else nm.areNotificationsEnabled()
            if (!perm) {
                -2
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MediaUtils.ensureNotificationChannel(appCtx, nm, channelName)
                    // 渠道被用户屏蔽时 notify 会无声丢弃，提前返 -2
                    if (NotificationChannels.getSendFailChannel(nm)?.importance == NotificationManager.IMPORTANCE_NONE) {
                        // Resolves and returns here, which skips the final resolve.
                        promise.resolve(-2); return
                    }
                }
                val intent = Intent(appCtx, MainActivity::class.java).apply {
                    action = "com.cyvelor.SEND_NOTICE_OPEN"
                    putExtra("com.cyvelor.SEND_NOTICE_URL", url)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Using id.hashCode() as the request code gives each id its own PendingIntent, and
                // FLAG_UPDATE_CURRENT refreshes the URL extra when the same id is shown again.
                // FLAG_IMMUTABLE is required from Android 12.
                val pi = PendingIntent.getActivity(
                    appCtx, id.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val b: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // Before Android O there are no channels, so priority and defaults are set on
                    // the builder directly.
                    PlatformApi.sendFailBuilder(appCtx) else Notification.Builder(appCtx).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL)
                b.setSmallIcon(R.drawable.ic_statusbar)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(Notification.BigTextStyle().bigText(body))
                    .setContentIntent(pi).setAutoCancel(true)
                    .setShowWhen(true).setWhen(System.currentTimeMillis())
                    .setCategory(Notification.CATEGORY_ERROR)
                // Tag id with id.hashCode() as the notification id. cancel uses the same pair, so
                // both address the same notification.
                nm.notify(id, id.hashCode(), b.build())
                1
            }
        } catch (e: SecurityException) {
            // A SecurityException maps to -2, the same as a missing permission.
            Log.w("BonbonSendNotice", "notify denied", e); -2
        } catch (e: Throwable) {
            Log.w("BonbonSendNotice", "notify failed", e); -1
        }
        promise.resolve(result)
    }

    /**
     * Static entry points that run the open listener and beginSend on the caller's thread, without
     * the main-looper post used by beginBackgroundSend.
     */
    companion object {
        /** ReactProvider kind 4: the open listener's body. */
        @JvmStatic
        fun onOpenUrl(module: SendNoticeModule) = module.openListener()

        /** ModuleRunnable kind 2: beginBackgroundSend's body. */
        @JvmStatic
        fun runSendNotice(promise: Promise, module: SendNoticeModule, title: String, text: String, channelName: String) =
            service.beginSend(promise, module, title, text, channelName)
    }

    @ReactMethod
    fun cancel(id: String) {
        val ctx = reactApplicationContext
        try {
            val nm = ctx.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Failures are only logged; JavaScript receives no result.
            nm.cancel(id, id.hashCode())
        } catch (e: Throwable) {
            Log.w("BonbonSendNotice", "cancel failed", e)
        }
    }
}
