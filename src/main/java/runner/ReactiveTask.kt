/*
 * Runs one small action picked by an integer kind, casting the stored target and argument to the
 * types that action needs, so a single Runnable class can be posted to executors and handlers in
 * place of many lambdas. Kinds cover codec callbacks and output sinks, listener removal, audio and
 * network setup, upload and call helpers, surface requests, install-referrer setup, task
 * completion, and player snapshot updates. Several kinds hand work on by posting a new task: kind
 * 8 posts kind 9 to a sink executor, and kind 17 posts a DispatchTask to the main thread. A wrong
 * cast for a kind fails with ClassCastException when run, not when built.
 */
package runner

import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Surface
import androidx.activity.OnBackPressedDispatcher
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.ConditionVariable
import app.dispatch.DispatchTask
import app.dispatch.Listener
import app.media.Logger2
import app.share.Runner
import app.upload.CallSession
import app.upload.UploadNotifier
import app.upload.VoipCallNotifications
import app.webview.Envelope
import audio.AudioHolder
import camera.PendingSurface
import codec.CodecCallback
import codec.CodecSession
import codec.Event
import codec.FrameListener
import codec.OutputSink
import codec.SessionRegistry
import codec.SurfaceHolder
import com.cyvelor.BackgroundUploadModule
import com.cyvelor.BackgroundUploadService
import com.cyvelor.E2eeMediaModule
import com.cyvelor.VoipCallModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.runtime.ReactHostImpl
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import common.Delivery
import common.NetworkMonitor
import common.PhoneStateCallback
import common.Worker
import db.Holder
import emitters.Emitter
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import jobs.Job
import messages.Message
import org.json.JSONObject
import player.ExoRecord
import player.PlayerImpl
import player.PlaylistItem
import player.PlaylistTimeline
import player.Snapshot
import player.Transform
import preview.Binding
import preview.SurfaceRequestHost
import receivers.ShareOutReceiver
import referrer.InstallReferrerHelper
import referrer.ReferrerListener
import render.Renderer
import serial.ReentrantRunner
import states.StateMapper
import strings.Strings
import tasks.Completion
import tasks.Result
import timelines.MediaTimeline

/**
 * Runs one of several posted tasks, chosen by [kind], on [target] with [argument].
 */
class ReactiveTask(
    val target: Any?,
    val kind: Int,
    val argument: Any?
) : Runnable {
    /**
     * Each branch reads target and argument only once and keeps no state of its own, so any shared
     * state lives in the objects passed in. Any kind from 29 up, or below 0, falls to the player
     * branch at the end.
     */
    override fun run() {
        when (kind) {
            0 -> Dispatcher.addObserverForBackInvoker(
                target as Dispatcher,
                argument as OnBackPressedDispatcher
            )
            // The callback is wrapped in a Runner before it goes to the executor, so the executor
            // receives that wrapper rather than the callback itself.
            1 -> (target as Executor).execute(Runner(25, argument as CodecCallback))
            2 -> (target as CodecSession).pendingJobs.remove(argument as Job)
            3 -> (target as CodecSession).frameListeners.remove(argument as FrameListener)
            4 -> {
                // For this kind the listener is the key of a map entry; the entry's value is never
                // read here.
                val entry = target as Map.Entry<*, *>
                val listener = entry.key as Listener
                val message = argument as Message
                listener.onMessage(message)
            }
            5 -> (target as SessionRegistry).listeners.remove(argument as Listener)
            6 -> (target as Listener).onMessage(argument as Message)
            7 -> {
                val cb = target as CodecCallback
                val ex = argument as MediaCodec.CodecException
                val session = cb.session
                // States mapped to 0, 7 or 8 drop the codec error without a report; states 1 to 6
                // report it with code 1; any other index throws.
                when (StateMapper.index(session.state)) {
                    0, 7, 8 -> {
                    }
                    1, 2, 3, 4, 5, 6 -> session.reportError(1, ex.message, ex)
                    else -> throw IllegalStateException("Unknown state: ${Strings.stateName(session.state)}")
                }
            }
            8 -> {
                val cb = target as CodecCallback
                val format = argument as MediaFormat
                // Once the callback's codecReset flag is set, a late format change is only logged
                // and never reaches the sink.
                if (cb.codecReset) {
                    Logger2.warn(cb.session.tag, "Receives onOutputFormatChanged after codec is reset.")
                } else {
                    when (StateMapper.index(cb.session.state)) {
                        0, 7, 8 -> {
                        }
                        1, 2, 3, 4, 5, 6 -> {
                            val outputSink: OutputSink
                            val executor: Executor
                            // The sink and its executor are read as a pair under the session lock,
                            // so a concurrent swap cannot produce a sink matched with another
                            // sink's executor; the post itself happens outside the lock.
                            synchronized(cb.session.lock) {
                                outputSink = cb.session.sink
                                executor = cb.session.sinkExecutor
                            }
                            try {
                                // The format travels on to the sink through kind 9, which wraps it
                                // in an Envelope of type 5.
                                executor.execute(ReactiveTask(outputSink, 9, format))
                            } catch (e: RejectedExecutionException) {
                                // A rejected post is only logged, so that format change is lost
                                // for this sink.
                                Logger2.error(cb.session.tag, "Unable to post to the supplied executor.", e)
                            }
                        }
                        else -> throw IllegalStateException("Unknown state: ${Strings.stateName(cb.session.state)}")
                    }
                }
            }
            9 -> (target as OutputSink).post(Envelope(5, argument as MediaFormat))
            10 -> (target as OutputSink).onEvent(argument as Event)
            11 -> (target as SurfaceHolder).setSurface(argument as Surface)
            12 -> {
                val context = target as Context
                val condition = argument as ConditionVariable
                // The manager is stored before the condition opens, so a thread blocked on the
                // condition sees the field already set when it wakes.
                AudioHolder.audioManager = (context.getSystemService("audio") as AudioManager?)
                condition.open()
            }
            13 -> StatusBarModule.b(target as Activity, argument as String)
            14 -> BackgroundUploadModule.runCancel(target as Context, argument as String)
            15 -> (target as BackgroundUploadService).finishSession(argument as UploadNotifier)
            16 -> E2eeMediaModule.runSelfTest(target as E2eeMediaModule, argument as Promise)
            17 -> {
                val session = argument as CallSession
                val context = target as Context
                val mainHandler = VoipCallNotifications.mainHandler
                val callToken = session.callToken
                // With no API domain the request is skipped, voipState stays null, and the
                // main-thread post below still happens.
                val apiDomain = VoipCallNotifications.resolveApiDomain(context)
                var voipState: String? = null
                if (apiDomain != null) {
                    var httpURLConnection: HttpURLConnection? = null
                    try {
                        // The call token is URL-encoded as UTF-8, so characters such as spaces or
                        // ampersands cannot break the query string.
                        httpURLConnection = URL("$apiDomain/samplecorp/call/voip/status?callToken=${URLEncoder.encode(callToken, "UTF-8")}")
                            .openConnection() as HttpURLConnection
                        // Both timeouts are 5000 ms, which bounds how long this background task
                        // can block on a slow server.
                        httpURLConnection.setConnectTimeout(5000)
                        httpURLConnection.setReadTimeout(5000)
                        httpURLConnection.setUseCaches(false)
                        val responseCode = httpURLConnection.getResponseCode()
                        // Only 2xx responses are parsed; any other code leaves voipState null
                        // without logging.
                        if ((200..<300).contains(responseCode)) {
                            val inputStreamReader: Reader =
                                InputStreamReader(httpURLConnection.getInputStream(), Charsets.UTF_8)
                            val bufferedReader: BufferedReader = BufferedReader(inputStreamReader, 8192) // default buffer size
                            val text: String = bufferedReader.use { it.readText() }
                            val json: JSONObject = JSONObject(text)
                            // optString returns an empty string when the key is missing, and that
                            // empty string is what triggers the nested lookup.
                            var state: String = json.optString("state")
                            // The state may also be nested under "data"
                            if (state.length == 0) {
                                state = json.optJSONObject("data")?.optString("state") ?: ""
                            }
                            // Upper-casing with Locale.ROOT keeps the result independent of the
                            // device language. For example, {"data":{"state":"ringing"}} yields
                            // RINGING, while a body with no state in either place leaves voipState
                            // null.
                            state = state.uppercase(Locale.ROOT)
                            if (state.length != 0) {
                                voipState = state
                            }
                        }
                    } catch (e: Exception) {
                        // Only the exception class name is logged, so a JSON error, a timeout and
                        // an I/O error all end here with voipState still null.
                        Log.w("SampleVoipCall", "status failed: ${e.javaClass.simpleName}")
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect()
                        }
                    }
                }
                // The post runs whether the lookup succeeded or not, so the receiver must accept a
                // null state.
                mainHandler.post(DispatchTask(26, session, voipState, context))
            }
            18 -> VoipCallModule.runEndCall(target as VoipCallModule, argument as String)
            19 -> {
                val holder = target as Holder
                val transform = argument as Transform
                // The transform turns the current state into a new one, which is stored before the
                // Delivery is built, so the holder and the delivery carry the same value.
                val newState = transform.apply(holder.state)
                holder.state = newState
                val delivery = Delivery(
                    holder,
                    newState,
                    1
                )
                // If the worker's looper thread has ended, the state is still updated but no
                // Delivery is posted.
                val worker = holder.worker as Worker
                // Only post while the worker's thread is still running
                if (worker.handler.looper.thread.isAlive) {
                    worker.post(delivery)
                }
            }
            20 -> {
                val monitor = target as NetworkMonitor
                val context = argument as Context
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // Each run registers a new receiver, so running this kind twice for one monitor
                // gives two receivers.
                context.registerReceiver(ShareOutReceiver(3, monitor), filter)
            }
            21 -> {
                val monitor = (target as ShareOutReceiver).owner as NetworkMonitor
                val context = argument as Context
                val cm = context.getSystemService("connectivity") as ConnectivityManager?
                val networkType: Int = run detect@{
                    if (cm == null) return@detect 0
                    val network = try {
                        cm.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@detect 0
                    }
                    if (network == null || !network.isConnected()) return@detect 1
                    when (network.type) {
                        0, 4, 5 -> when (network.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            20 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0
                            else -> 6
                        }
                        1 -> 2
                        6 -> 5
                        9 -> 7
                        else -> 8
                    }
                }

                // For result 5 on Android 12 and later, a PhoneStateCallback is registered on the
                // monitor's executor and then unregistered, and updateNetworkType is called here
                // only if that throws a RuntimeException, which applies 5 directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    try {
                        val telephonyManager: TelephonyManager =
                            context.getSystemService("phone") as TelephonyManager
                        val callback = PhoneStateCallback(monitor)
                        telephonyManager.registerTelephonyCallback(monitor.executor as Executor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (runtimeException: RuntimeException) {
                        monitor.updateNetworkType(5)
                    }
                } else {
                    monitor.updateNetworkType(networkType)
                }
            }
            22 -> {
                // The renderer's owner must be a SurfaceRequestHost, and the request goes straight
                // to that host's listener.
                val renderer = target as Renderer
                val request = argument as PendingSurface
                (renderer.owner as SurfaceRequestHost).listener.onSurfaceRequested(request)
            }
            23 -> {
                val binding = target as Binding
                val request = argument as PendingSurface
                val request2 = binding.request
                // The comparison is by identity, so a newer request stored in the binding is left
                // in place while an older one is cleared.
                if (request2 != null && request2 === request) {
                    binding.request = null
                    binding.requestCallback = null
                }
                // The output is disposed and cleared whether or not the request matched.
                val surfaceOutImpl = binding.output
                if (surfaceOutImpl != null) {
                    surfaceOutImpl.dispose()
                    binding.output = null
                }
            }
            24 -> {
                val helper = target as InstallReferrerHelper
                val context = argument as Context
                try {
                    // The referrer client is reached only through reflection: a static
                    // newBuilder(Context), then build(), then startConnection with a proxy.
                    val clientClass = InstallReferrerHelper.clientClass
                    val builder = clientClass.getMethod("newBuilder", Context::class.java).invoke(null, context)
                    helper.client = builder!!.javaClass.getMethod("build").invoke(builder)
                    val listenerClass = InstallReferrerHelper.listenerClass
                    // The proxy implements the listener interface at run time and routes every
                    // call to a ReferrerListener built with kind 0 for this helper.
                    helper.listener = Proxy.newProxyInstance(
                        listenerClass.getClassLoader(),
                        arrayOf<Class<*>>(listenerClass),
                        ReferrerListener(0, helper)
                    )
                    val method = clientClass.getMethod("startConnection", listenerClass)
                    method.invoke(helper.client, helper.listener)
                } catch (e: Exception) {
                    System.err.println("RNInstallReferrerClient exception. getInstallReferrer will be unavailable: ${e.message}")
                    e.printStackTrace(System.err)
                }
            }
            25 -> {
                val runner = target as ReentrantRunner
                val runnable = argument as Runnable
                // The finally block makes scheduleNext run even when the runnable throws, so one
                // failing task cannot stop the tasks queued after it.
                try {
                    runnable.run()
                }
                finally {
                    runner.scheduleNext()
                }
            }
            26 -> {
                val hostState = argument as Result
                val reference = target as ReactHostImpl
                // checkNotNull throws IllegalStateException when the result has no error, so this
                // kind expects a failed Result.
                reference.f(
                    checkNotNull(
                        hostState.getError()
                    )
                )
            }
            // Passing false to jobFinished tells the scheduler that this job does not need to be
            // rescheduled.
            27 -> (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            28 -> {
                val callable = target as Callable<*>
                val emitter = argument as Emitter
                val singleCallbackEmitter = Completion(emitter, 0)
                try {
                    // A callable that returns anything other than a Result throws
                    // ClassCastException, which the generic catch below sends to onError.
                    val task = callable.call() as Result
                    // The completion check and the enqueue both run under task.lock, so other code
                    // holding that lock cannot complete the task between them.
                    synchronized(task.lock) {
                        val isComplete: Boolean = synchronized(task.lock) { task.complete }
                        if (isComplete) {
                            singleCallbackEmitter.onComplete(task)
                        } else {
                            val queue = task.continuations
                            queue.add(singleCallbackEmitter)
                        }
                    }
                } catch (e: CancellationException) {
                    emitter.onCancelled()
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
            else -> {
                val mediaEvent = target as PlayerImpl
                val resultInfo = argument as ExoRecord
                val count = resultInfo.count
                // pendingCount counts outstanding updates; the snapshot is applied only when it
                // drops to exactly 0. For example, with 3 pending, a record of 2 leaves 1 and
                // applies nothing, then a record of 1 reaches 0 and applies.
                val remaining = mediaEvent.pendingCount - count
                mediaEvent.pendingCount = remaining
                // A reason from any record in the batch is latched and kept until the batch
                // reaches zero.
                if (resultInfo.hasReason) {
                    mediaEvent.pendingReason = resultInfo.reason
                    mediaEvent.hasPendingReason = true
                }
                if (remaining == 0) {
                    val snapshot = resultInfo.snapshot as Snapshot
                    val timeline: MediaTimeline = snapshot.timeline
                    val currentTimeline = mediaEvent.snapshot.timeline
                    // Going from a non-empty timeline to an empty one resets the mask index to -1
                    // and the mask position to 0.
                    if (!currentTimeline.isEmpty() && timeline.isEmpty()) {
                        mediaEvent.maskIndex = -1
                        mediaEvent.maskPosition = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val immutableList = (timeline as PlaylistTimeline).timelines.asList()
                        // Each playlist item receives the child timeline at its own index, so the
                        // two lists must be the same length or checkState throws.
                        Assertions.checkState(immutableList.size == mediaEvent.items.size)
                        for (index in immutableList.indices) {
                            (mediaEvent.items[index] as PlaylistItem).timeline = immutableList[index]
                        }
                    }
                    var changed = true
                    // Unset position marker
                    var position = -9223372036854775807L
                    if (mediaEvent.hasPendingReason) {
                        // With a pending reason, the snapshot counts as changed unless both its
                        // media id and its position match the current snapshot.
                        if (snapshot.mediaId == mediaEvent.snapshot.mediaId && snapshot.position == mediaEvent.snapshot.currentPosition) {
                            changed = false
                        }
                        if (changed) {
                            // The position is shifted by the window offset only for non-empty
                            // timelines and non-ad media; otherwise the raw snapshot position is
                            // used.
                            if (!timeline.isEmpty() && !snapshot.mediaId.isAd()) {
                                val window2 = mediaEvent.window
                                timeline.lookup(snapshot.mediaId.periodUid, window2)
                                // The position is shifted by the window offset. For example, 2000
                                // plus an offset of 500 gives 2500.
                                position = snapshot.position + window2.positionInWindowUs
                            } else {
                                position = snapshot.position
                            }
                        }
                    } else {
                        // Without a pending reason, changed is false and the position keeps the
                        // unset marker.
                        changed = false
                    }
                    // The latch is cleared before applySnapshot, so the next batch starts with no
                    // reason; pendingReason itself keeps its value.
                    mediaEvent.hasPendingReason = false
                    mediaEvent.applySnapshot(
                        snapshot,
                        1,
                        changed,
                        mediaEvent.pendingReason,
                        position,
                        -1,
                        false,
                    )
                }
            }
        }
    }
}
