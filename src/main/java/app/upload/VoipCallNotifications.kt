/*
 * Runs the lifecycle of incoming VoIP call notifications. showIncomingCall checks the expiry, the
 * notification permission and whether notifications are enabled, then picks a ringtone channel. It
 * builds answer, open and decline PendingIntents keyed by the session id's hash, posts the
 * notification through buildCallNotification, and only then schedules a VoipIncomingCallAction on
 * the main thread. Answer taps reach MainActivity, where handleAnswerIntent strips the extras and
 * schedules the same kind of action. clearSession and endSessionById cancel the notification by
 * tag and hash and report an idle state to eventListener.
 */
package app.upload

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import com.cyvelor.MainActivity
import com.cyvelor.R
import com.cyvelor.VoipCallReceiver
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Posts and clears incoming VoIP call notifications and forwards call events to the registered listener. */
object VoipCallNotifications {

    private const val tag = "AppVoipCall"

    /**
     * The notification key is this tag together with sessionId.hashCode(). Posting and cancelling
     * must use the same pair, or the cancel misses.
     */
    private const val NOTIFICATION_TAG = "voip_call"
    /**
     * ANSWER and OPEN intents target MainActivity and DECLINE targets VoipCallReceiver.
     * handleAnswerIntent reacts only to ACTION_ANSWER.
     */
    private const val ACTION_ANSWER = "com.cyvelor.VOIP_ANSWER"
    private const val ACTION_OPEN = "com.cyvelor.VOIP_OPEN"
    private const val ACTION_DECLINE = "com.cyvelor.VOIP_DECLINE"
    private const val EXTRA_SESSION_ID = "com.cyvelor.VOIP_SESSION_ID"
    private const val EXTRA_CALL_TOKEN = "com.cyvelor.VOIP_CALL_TOKEN"
    private const val EXTRA_EXPIRES_AT = "com.cyvelor.VOIP_EXPIRES_AT"

    /**
     * Main-looper handler used by runOnMainThread and by clearSession to withdraw a session's
     * pending timeout task.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** Single-threaded background executor. */
    @JvmField
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Sessions keyed by session id. clearSession removes an entry only when it is the very same
     * instance (===), so a newer session stored under the same id is kept.
     */
    @JvmField
    val pendingSessions = HashMap<String, CallSession>()

    /**
     * Cleared by clearSession only when it is identical to the session being cleared.
     */
    @JvmField
    var activeSession: CallSession? = null

    /**
     * Volatile, so a listener set on one thread is seen by dispatchEvent on another. While it is
     * null, events are dropped.
     */
    @Volatile
    @JvmField
    var eventListener: ((String, Map<String, String>) -> Unit)? = null

    /** Returns the configured API domain, else the one stored in preferences. */
    @JvmStatic
    fun resolveApiDomain(context: Context): String? {
        // getIdentifier returns 0 when the package has no string resource named API_DOMAIN, and
        // the preference is then used. A configured value of only spaces trims to empty, so it
        // also falls back, and the result may be null.
        val identifier = context.resources.getIdentifier("API_DOMAIN", "string", context.packageName)
        val configured = if (identifier != 0) context.getString(identifier) else null
        val trimmed = configured?.trim()
        if (trimmed != null && trimmed.isNotEmpty()) {
            return trimmed
        }
        return context.getSharedPreferences("voip_call", Context.MODE_PRIVATE).getString("api_domain", null)
    }

    @JvmStatic
    fun cancelNotification(context: Context, sessionId: String) {
        try {
            val manager = context.applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Errors are logged and swallowed so that clearSession and endSessionById still go on
            // to dispatch their idle event.
            manager.cancel(NOTIFICATION_TAG, sessionId.hashCode())
        } catch (throwable: Throwable) {
            Log.w(tag, "cancel failed", throwable)
        }
    }

    @JvmStatic
    fun dispatchEvent(event: String, payload: Map<String, String>) {
        eventListener?.invoke(event, payload)
    }

    /** Stops the session's timeout, forgets it, removes its notification and optionally reports it idle. */
    @JvmStatic
    fun clearSession(context: Context, session: CallSession, notifyIdle: Boolean) {
        // The pending timeout is removed from mainHandler before the session is forgotten, so it
        // does not fire later for a cleared session.
        val timeoutTask = session.timeoutTask
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask)
        }
        session.timeoutTask = null
        val sessionId = session.sessionId
        if (pendingSessions[sessionId] === session) {
            pendingSessions.remove(sessionId)
        }
        if (activeSession === session) {
            activeSession = null
        }
        cancelNotification(context, sessionId)
        if (notifyIdle) {
            dispatchEvent("voipSystemCallState", mapOf("callSessionId" to sessionId, "state" to "idle"))
        }
    }

    /** Cancels the notification of a session that is not registered and reports it idle. */
    @JvmStatic
    fun endSessionById(context: Context, sessionId: String) {
        // Unlike clearSession, this leaves pendingSessions and activeSession untouched and always
        // reports idle.
        cancelNotification(context, sessionId)
        dispatchEvent("voipSystemCallState", mapOf("callSessionId" to sessionId, "state" to "idle"))
    }

    /** Consumes an answer intent delivered to [MainActivity] so it is handled only once. */
    @JvmStatic
    fun handleAnswerIntent(activity: MainActivity, intent: Intent?) {
        if (intent != null && intent.action == ACTION_ANSWER) {
            val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
            // A missing token becomes "" and a missing expiry becomes 0.
            val callToken = intent.getStringExtra(EXTRA_CALL_TOKEN) ?: ""
            val expiresAt = intent.getLongExtra(EXTRA_EXPIRES_AT, 0L)
            // The extras and action are stripped even when the session id is empty or the intent
            // came from history, so a later look at the same intent finds nothing to answer.
            intent.removeExtra(EXTRA_SESSION_ID)
            intent.removeExtra(EXTRA_CALL_TOKEN)
            intent.removeExtra(EXTRA_EXPIRES_AT)
            intent.action = null
            // Ignore intents replayed from the recents list.
            if (!sessionId.isNullOrEmpty() &&
                (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
            ) {
                val appContext = activity.applicationContext
                // The action object is itself the block, so on the main thread it runs before this
                // method returns.
                runOnMainThread(VoipIncomingCallAction(appContext, sessionId, expiresAt, callToken))
            }
        }
    }

    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        // Off the main thread the block is only posted, and this method returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
            return
        }
        mainHandler.post { block() }
    }

    /** Posts the incoming call notification; returns whether it was posted. */
    @JvmStatic
    fun showIncomingCall(
        context: Context,
        sessionId: String,
        callToken: String?,
        rawExpiresAt: Long?,
        displayName: String?,
        displayBody: String?,
        isVideo: Boolean,
    ): Boolean {
        val appContext = context.applicationContext
        val nowMs = System.currentTimeMillis()
        // A null or non-positive expiry defaults to 60 s ahead: with now = 1_000_000, expiresAtMs
        // = 1_060_000. A positive expiry already in the past makes the method return false.
        val expiresAtMs = if (rawExpiresAt != null && rawExpiresAt > 0L) rawExpiresAt else nowMs + 60_000L
        if (expiresAtMs <= nowMs) return false
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 13, a missing POST_NOTIFICATIONS grant returns false before any channel or
        // intent is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return false
        if (!manager.areNotificationsEnabled()) return false

        // A ringtone load that throws is treated the same as having no custom ringtone.
        val loaded = try {
            MediaUtils.loadRingtone(appContext)
        } catch (error: Exception) {
            null
        }
        // A loaded ringtone supplies its own channel id. Otherwise "incoming_call_default" is
        // used, and on Android O and later a ringing, vibrating, lockscreen-public channel is
        // registered only if lookup finds none.
        val channelId = if (loaded != null) {
            loaded.channelId
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                PlatformApi.getIncomingCallChannel(manager) == null
            ) {
                NotificationChannels.noop()
                PlatformApi.createIncomingCallChannel(appContext.getString(R.string.bonbon_notification_channel_incoming_call_name)).also { channel ->
                    channel.setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    NotificationChannels.enableVibration(channel)
                    NotificationChannels.setLockscreenPublic(channel)
                    manager.createNotificationChannel(channel)
                }
            }
            "incoming_call_default"
        }
        // This sound reaches the builder only below Android O; from O the channel decides the
        // sound.
        val sound = if (loaded != null) loaded.sound else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Answer and decline share this request code, but one is an activity and the other a
        // broadcast. Open uses notificationId + 1, which wraps on overflow: Int.MAX_VALUE + 1
        // gives Int.MIN_VALUE.
        val notificationId = sessionId.hashCode()

        val answerIntent = Intent(appContext, MainActivity::class.java).apply {
            action = ACTION_ANSWER
            putExtra(EXTRA_SESSION_ID, sessionId)
            // A null callToken is stored as a null extra, which handleAnswerIntent reads back as
            // "".
            putExtra(EXTRA_CALL_TOKEN, callToken)
            putExtra(EXTRA_EXPIRES_AT, expiresAtMs)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val answerPendingIntent = PendingIntent.getActivity(
            appContext,
            notificationId,
            answerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val openIntent = Intent(appContext, MainActivity::class.java).apply {
            action = ACTION_OPEN
            putExtra(EXTRA_SESSION_ID, sessionId)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val openPendingIntent = PendingIntent.getActivity(
            appContext,
            notificationId + 1,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val declineIntent = Intent(appContext, VoipCallReceiver::class.java).apply {
            action = ACTION_DECLINE
            putExtra(EXTRA_SESSION_ID, sessionId)
            putExtra(EXTRA_CALL_TOKEN, callToken)
        }
        val declinePendingIntent = PendingIntent.getBroadcast(
            appContext,
            notificationId,
            declineIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val caller = Person.Builder().setName(displayName).build()

        // Any failure while building or posting returns false, and then no VoipIncomingCallAction is
        // scheduled.
        try {
            // Try the call-style notification; fall back to plain actions if it is rejected.
            try {
                // Call style is requested only on Android S and later. An IllegalArgumentException
                // retries with plain actions, and any other throwable, or a second failure,
                // returns false.
                buildCallNotification(
                    manager, notificationId, appContext, channelId, displayName, nowMs,
                    openPendingIntent, expiresAtMs, displayBody, sound, caller,
                    declinePendingIntent, answerPendingIntent, isVideo,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S,
                )
            } catch (error: IllegalArgumentException) {
                Log.w(tag, "call style rejected, fallback", error)
                buildCallNotification(
                    manager, notificationId, appContext, channelId, displayName, nowMs,
                    openPendingIntent, expiresAtMs, displayBody, sound, caller,
                    declinePendingIntent, answerPendingIntent, isVideo,
                    false,
                )
            }
        } catch (error: Throwable) {
            Log.w(tag, "show incoming failed", error)
            return false
        }
        // Reached only after the notification was posted without an exception.
        runOnMainThread(VoipIncomingCallAction(sessionId, callToken, expiresAtMs, appContext))
        return true
    }

    /** Builds and posts the incoming call notification. */
    fun buildCallNotification(
        manager: NotificationManager,
        notificationId: Int,
        context: Context,
        channelId: String,
        displayName: String?,
        nowMs: Long,
        openIntent: PendingIntent,
        expiresAtMs: Long,
        displayBody: String?,
        sound: Uri?,
        caller: Person,
        declineIntent: PendingIntent,
        answerIntent: PendingIntent,
        isVideo: Boolean,
        useCallStyle: Boolean,
    ) {
        // The notification times out when the call expires; with the default expiry,
        // setTimeoutAfter gets 60_000 ms. The full-screen intent is the open intent, not the
        // answer intent.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_bonbon)
            .setContentTitle(displayName)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(false)
            .setShowWhen(true)
            .setWhen(nowMs)
            .setContentIntent(openIntent)
            .setFullScreenIntent(openIntent, true)
            .setTimeoutAfter(expiresAtMs - nowMs)
        // A null or blank body leaves the notification with a title only.
        if (!displayBody.isNullOrBlank()) builder.setContentText(displayBody)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && sound != null) {
            builder.setSound(sound, AudioManager.STREAM_RING)
        }
        // The call style takes its decline and answer intents itself. The plain fallback adds them
        // as actions, with decline listed first.
        if (useCallStyle) {
            builder.setStyle(
                NotificationCompat.CallStyle.forIncomingCall(caller, declineIntent, answerIntent)
                    .setIsVideo(isVideo),
            )
            builder.addPerson(caller)
        } else {
            builder.addAction(0, context.getString(R.string.bonbon_notification_action_decline), declineIntent)
            builder.addAction(0, context.getString(R.string.bonbon_notification_action_answer), answerIntent)
        }

        val notification = builder.build()

        // Repeat the ringtone until the notification is handled.
        notification.flags = notification.flags or Notification.FLAG_INSISTENT
        // Posting under the same tag and id replaces any notification already shown for this
        // session.
        manager.notify(NOTIFICATION_TAG, notificationId, notification)
    }
}
