/*
 * Bundles many unrelated small jobs into one Runnable. The constructor stores an integer kind and
 * up to three captured values, and run() switches on kind, casts the values back to the types that
 * branch expects and does that job. The branches share no state with each other. The only extra
 * field, scheduleCallback, is set by the four-argument kind-28 constructor and read only by branch
 * 28. Each kind must be paired with values of the types its branch casts to, because a mismatch
 * only shows up as a ClassCastException when run() executes. Any kind without its own branch falls
 * into the else branch.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.upload.BackgroundUploadTask
import app.upload.CallSession
import app.upload.MediaTypes
import app.upload.UploadNotifier
import app.upload.VoipCallNotifications
import com.cyvelor.BackgroundUploadModule
import com.cyvelor.BackgroundUploadService
import com.cyvelor.LocalFileModule
import com.cyvelor.ScreenShareModule
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.dialog.DialogModule
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import runner.ReactiveTask

/**
 * Runnable whose work is selected by [kind]; [first], [second] and [third] are the values it captured.
 */
class DispatchTask(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : Runnable {

    /**
     * Fixes kind 4, so run() calls runner.a.f(request) and then settles completer with null or
     * with the RuntimeException that f threw.
     */
    constructor(runner: O.f_2, request: C.G_2?, completer: CallbackToFutureAdapter.Completer<Any?>) : this(4, runner, request, completer)

    /**
     * Same argument order as the kind-4 constructor, but with a P.e_2 runner and kind 6.
     */
    constructor(runner: P.e_2, request: C.G_2?, completer: CallbackToFutureAdapter.Completer<Any?>) : this(6, runner, request, completer)

    /**
     * The Int argument is dropped. Message and cause land in second and third, and third is also
     * the slot branch 17 reads the cause from.
     */
    constructor(callback: e0.m_2, ignored: Int, message: String?, cause: Throwable?) : this(17, callback, message, cause)

    /**
     * Kind 28 uses scheduler, transportContext and event, and tells scheduleCallback the outcome.
     */
    constructor(scheduler: i6.a_2, transportContext: d6.j_2, scheduleCallback: c2.d_2?, event: d6.i_2?) :
        this(28, scheduler, transportContext, event) { this.scheduleCallback = scheduleCallback }

    /**
     * Assigned in the kind-28 constructor body after the primary constructor has run. A kind-28
     * task built through the primary constructor keeps it null, so its outcome is reported to
     * nobody.
     */
    var scheduleCallback: c2.d_2? = null

    /**
     * Branches other than those with their own try/catch let exceptions escape run() to whichever
     * thread or executor invoked the task.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Swaps one forever-observer for another on observable.source. LiveData asserts
                // the main thread in both removeObserver and observeForever, so this kind must run
                // there.
                val observable = first as app.media.UploadTask
                val oldObserver = second as androidx.lifecycle.Observer<Any?>?
                val newObserver = third as androidx.lifecycle.Observer<Any?>
                val liveData = observable.source as androidx.lifecycle.MutableLiveData<Any?>
                // A null oldObserver skips the removal; newObserver is always observed.
                if (oldObserver != null) liveData.removeObserver(oldObserver)
                liveData.observeForever(newObserver)
            }

            1 -> {
                // The format is stored on player.S before the event is sent to collector. The
                // event carries the time taken from collector.T() together with the same format
                // and evaluation.
                val dispatcher = first as V2.e_2
                val format = second as androidx.media3.common.Format?
                val evaluation = third as androidx.media3.exoplayer.DecoderReuseEvaluation?
                val listener = dispatcher.c as n1.w_2
                val player = listener.a
                player.S = format
                val collector = player.r
                val eventTime = collector.T()
                collector.U(eventTime, 1017, o1.m_2(eventTime, format, evaluation, 0))
            }

            2 -> {
                // setResult on a TaskCompletionSource throws IllegalStateException if that source
                // was already completed. So each taskSource should be given to only one such task.
                val service = first as I7.g_2
                val intent = second as Intent?
                val taskSource = third as com.google.android.gms.tasks.TaskCompletionSource<Any?>
                // taskSource.setResult(null) runs even when service.b throws; the exception still
                // propagates afterwards.
                try {
                    service.b(intent)
                } finally {
                    taskSource.setResult(null)
                }
            }

            3 -> {
                // Both runnables are captured up front. The choice between them uses runner.j as
                // read when run() executes, not when the task was built, and exactly one of them
                // runs.
                val runner = first as O.f_2
                val whenSet = second as Runnable
                val otherwise = third as Runnable
                if (runner.j) whenSet.run() else otherwise.run()
            }

            4 -> {
                // f runs on whatever thread executes this task. The future from
                // CallbackToFutureAdapter completes with null only after f returns normally.
                val runner = first as O.f_2
                val request = second as C.G_2?
                val completer = third as CallbackToFutureAdapter.Completer<Any?>
                // Only RuntimeException reaches completer.setException; an Error escapes run() and leaves
                // completer uncompleted.
                try {
                    runner.a.f(request)
                    completer.set(null)
                } catch (error: RuntimeException) {
                    completer.setException(error)
                }
            }

            // Forwards both captured values unchanged to w. The nullable casts let either one be
            // null.
            5 -> {
                (first as B1.d_2).w(second as O.o_2?, third as Map.Entry<*, *>?)
            }

            6 -> {
                // Mirrors branch 4 for a P.e_2 runner, with the same completion rules.
                val runner = first as P.e_2
                val request = second as C.G_2?
                val completer = third as CallbackToFutureAdapter.Completer<Any?>
                // Only RuntimeException reaches completer.setException; an Error escapes run() and leaves
                // completer uncompleted.
                try {
                    runner.a.f(request)
                    completer.set(null)
                } catch (error: RuntimeException) {
                    completer.setException(error)
                }
            }

            7 -> {
                // Mirrors branch 3, but the choice comes from runner.f at run time.
                val runner = first as P.e_2
                val whenSet = second as Runnable
                val otherwise = third as Runnable
                if (runner.f) whenSet.run() else otherwise.run()
            }

            8 -> {
                // Because the catch takes Throwable, a missing config (the thrown
                // RuntimeException), a failed cast or an Error all end the same way: callback.a
                // gets the error and executor is shut down.
                val loader = first as rb.h_2
                val callback = second as W6.h5_2
                val executor = third as ThreadPoolExecutor
                try {
                    val config = W6.g5_2.a(loader.b as Context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = config.b as R0.r_2
                    // f is written while holding metadataLoader.d, so any code that reads f under
                    // the same lock sees the executor. The executor is kept for loading only when
                    // no exception occurs.
                    synchronized(metadataLoader.d) {
                        metadataLoader.f = executor
                    }
                    (config.b as R0.j_2).F(R0.m_2(callback, executor))
                } catch (error: Throwable) {
                    callback.a(error)
                    executor.shutdown()
                }
            }

            9 -> {
                // Pure pass-through. All three values go to DialogModule.a with no extra handling.
                DialogModule.a(first as U4.d_2, second as Bundle, third as Callback)
            }

            10 -> {
                // Before being replaced, a previous request whose a() is false gets d(). For
                // example, the first call, with y null, skips d(), stores request and timebase,
                // and calls g with true.
                val recorder = first as X.E_2
                val request = second as C.N0_2
                val timebase = third as E.Y0_2?
                val latest = recorder.y
                if (latest != null && !latest.a()) recorder.y.d()
                recorder.y = request
                recorder.z = timebase
                recorder.g(request, timebase, true)
            }

            11 -> {
                // When request.a() is already true, nothing is configured and the method falls
                // through to the "Ignore" log below.
                val task = first as X.C_2
                val request = second as C.N0_2
                val timebase = third as E.Y0_2?
                val recorder = task.g
                if (!request.a()) {
                    val current = recorder.a0
                    val executor = recorder.d
                    // A session still tied to this request stays while a persistent recording is running.
                    val keepCurrent = when (v.v_2.n(current.c)) {
                        0, 2, 4 -> false
                        1, 3 -> current.h === request && !recorder.n()
                        else -> throw IllegalStateException("State " + X.i_2.r(current.c) + " is not handled")
                    }
                    if (!keepCurrent) {
                        val session = O.h_2(recorder.e, executor, recorder.c)
                        val encoderFactory = X.E_2.k(recorder.D) as X.e_2
                        val clock = recorder.u
                        val future: com.google.common.util.concurrent.ListenableFuture<*>
                        // A freshly built session is expected to map to 0. Otherwise configuring
                        // is skipped, and the future is made by J.n_2 from an
                        // IllegalStateException instead.
                        if (v.v_2.n(session.c) != 0) {
                            val error = IllegalStateException("configure() shouldn't be called in ".plus(X.i_2.r(session.c)))
                            future = J.n_2(1, error)
                        } else {
                            // State and request are set before the three futures are created, so
                            // the futures see a session already marked with c = 2.
                            session.c = 2
                            session.h = request
                            V2.f_2.a("VideoEncoderSession", "Create VideoEncoderSession: $session")
                            session.k = CallbackToFutureAdapter.getFuture(X.O_2(session, 0))
                            session.m = CallbackToFutureAdapter.getFuture(X.O_2(session, 1))
                            val configured = CallbackToFutureAdapter.getFuture(X.P_2(session, request, timebase, clock, encoderFactory))
                            // A listener is attached to configured on the session's own executor
                            // e. The future handed on is the one J.l_2.f derives from configured.
                            J.l_2.a(configured, r6.i_2(11, session), session.e as Executor)
                            future = J.l_2.f(configured)
                        }
                        // recorder.a0 points at the new session even when its configuration was
                        // rejected. The result is then followed on the recorder's executor by a
                        // V2.c_2 callback holding task and session.
                        recorder.a0 = session
                        J.l_2.a(future, V2.c_2(8, task, session, false), executor)
                        // The return keeps the "Ignore" log below from running once a new session
                        // has been set up.
                        return
                    }
                }
                V2.f_2.g("Recorder", "Ignore the SurfaceRequest $request isServiced: ${request.a()} VideoEncoderSession: ${recorder.a0} has been configured with a persistent in-progress recording.")
            }

            12 -> {
                val cancelled = first as AtomicBoolean
                val edge: E.M0_2 = second as E.N0_2
                val listener = third as X.J_2?
                androidx.core.util.Preconditions.checkState(W6.w0_2.b(), "Surface update cancellation should only occur on main thread.")
                // cancelled is set before the listener is removed from both collections. The
                // ArrayList removal takes out only the first matching entry.
                cancelled.set(true)
                (edge.b.f as ArrayList<Any?>).remove(listener)
                edge.e.remove(listener)
            }

            13 -> {
                val cache = first as Y3.b_2
                val key = second as com.facebook.cache.common.CacheKey
                val image = third as com.facebook.imagepipeline.image.EncodedImage?
                val stagingArea = cache.g
                try {
                    cache.e(key, image)
                } finally {
                    stagingArea.remove(key, image!!)
                    image.close()
                }
            }

            14 -> {
                val source = first as a0.c_2
                val executor = second as Executor
                val callback = third as X3.a_2
                // Registration happens only when the mapped state is 0. States 1 and 2 raise
                // AssertionError. Any other state leaves executor and callback unset without an
                // error.
                val state = v.v_2.n(source.g)
                if (state != 0) {
                    if (state == 1 || state == 2) throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                } else {
                    source.j = executor
                    source.k = callback
                }
            }

            15 -> {
                val controller = first as a0.m_2
                val callback = second as B0.j_2
                val executor = third as I.j_2
                val stream = controller.g
                // checkState throws IllegalStateException while stream.d holds true. In that case
                // stream.a() and the callback fields are never touched.
                androidx.core.util.Preconditions.checkState(!stream.d.get(), "AudioStream can not be started when setCallback.")
                stream.a()
                stream.h = callback
                stream.i = executor
                // The recording callback is handled only on API 29 and above. An existing stream.k
                // is unregistered and then registered again with the new executor. A new a0.g_2 is
                // created only when k is still null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val routingCallback = stream.k
                    if (routingCallback != null) stream.a.unregisterAudioRecordingCallback(routingCallback)
                    if (stream.k == null) stream.k = a0.g_2(stream)
                    stream.a.registerAudioRecordingCallback(executor, stream.k)
                }
            }

            16 -> {
                // Pass-through: both the first and third values are cast to the same class.
                com.onesignal.core.internal.application.impl.a_2.b(
                    first as com.onesignal.core.internal.application.impl.a_2,
                    second as Runnable,
                    third as com.onesignal.core.internal.application.impl.a_2
                )
            }

            17 -> {
                // The message and cause are wrapped in one e0.g_2 and delivered through callback.f
                // on the thread running this task.
                val callback = first as e0.m_2
                val message = second as String?
                val cause = third as Throwable?
                callback.f(e0.g_2(message, cause))
            }

            18 -> {
                val encoder = first as e0.z_2
                val returnedBuffers = second as ArrayList<*>
                val onStopped = third as Runnable
                // When D is 8, the codec is neither flushed nor stopped. Otherwise it is flushed
                // only if f is an e0.y_2, A is false and the quirk lookup returns null, and z then
                // records the flush. In every other case stop() is called.
                if (encoder.D != 8) {
                    if (!returnedBuffers.isEmpty()) V2.f_2.a(encoder.a, "encoded data and input buffers are returned")
                    if (encoder.f is e0.y_2 && !encoder.A && c0.a_2.a.n(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null) {
                        encoder.e.flush()
                        encoder.z = true
                    } else {
                        encoder.e.stop()
                    }
                }
                // onStopped runs for every D value. D is read only afterwards, so any change
                // onStopped makes to D decides the follow-up steps.
                onStopped.run()
                val savedState = encoder.D
                // Example: with D equal to 6 and z false, the encoder runs h(), i(1), k(), then
                // e(). With D equal to 7, only f() runs.
                if (savedState == 7) {
                    encoder.f()
                } else {
                    if (!encoder.z) encoder.h()
                    encoder.i(1)
                    if (savedState == 5 || savedState == 6) {
                        encoder.k()
                        if (savedState == 6) encoder.e()
                    }
                }
            }

            19 -> {
                val registry = first as e0.v_2
                val listener = second as E.t0_2
                val executor = third as Executor
                val listeners = registry.a
                // put replaces the executor if the listener was already registered. The current
                // registry.b is then posted at once on that executor in a ReactiveTask built with
                // kind 6.
                listeners.put(listener, executor)
                val state = registry.b
                executor.execute(ReactiveTask(listener, 6, state))
            }

            20 -> {
                val callbackHolder = first as e0.x_2
                val executor = second as Executor
                val callback = third as e0.m_2
                val encoder = callbackHolder.l
                // When D is 8, nothing is posted. A RejectedExecutionException from the supplied
                // executor is logged against encoder.a and not rethrown.
                if (encoder.D != 8) {
                    try {
                        executor.execute(e0.w_2(callback, 1))
                    } catch (error: RejectedExecutionException) {
                        V2.f_2.c(encoder.a, "Unable to post to the supplied executor.", error)
                    }
                }
            }

            21 -> {
                // Pass-through to BackgroundUploadModule.runAck with the promise, context and
                // string in that order.
                BackgroundUploadModule.runAck(first as Promise, second as Context, third as String)
            }

            22 -> {
                val context = first as Context?
                val job = second as UploadNotifier
                val service = third as BackgroundUploadService
                // The handler is read before the upload starts. The follow-up ReactiveTask
                // (service, 15, job) therefore runs later on that handler's thread, not inside
                // this run().
                val handler: Handler = service.mainHandler
                try {
                    // The finally posts to service.mainHandler even when runUpload throws, including
                    // when a null context fails before the upload starts.
                    BackgroundUploadTask.runUpload(context!!, job)
                } finally {
                    handler.post(ReactiveTask(service, 15, job))
                }
            }

            23 -> {
                // Pass-through; the listing itself happens inside
                // LocalFileModule.listAlbumsInBackground.
                LocalFileModule.listAlbumsInBackground(first as LocalFileModule, second as MediaTypes, third as Promise)
            }

            24 -> {
                // Pass-through; note the argument order is the promise first, then the module.
                ScreenShareModule.handleShareRequest(first as Promise, second as ScreenShareModule, third as ReadableMap)
            }

            25 -> {
                val context = first as Context?
                val callToken = second as String?
                val onDone = third as () -> Any?
                val domain = VoipCallNotifications.resolveApiDomain(context!!)
                if (domain == null) {
                    onDone()
                } else {
                    var connection: HttpURLConnection? = null
                    try {
                        // A POST with a JSON body and 8000 ms connect and read timeouts.
                        // org.json's put drops the key when callToken is null, so the body becomes
                        // an empty object.
                        val open = URL(domain + "/example/call/voip/reject").openConnection() as HttpURLConnection
                        open.requestMethod = "POST"
                        open.connectTimeout = 8000
                        open.readTimeout = 8000
                        open.doOutput = true
                        open.setRequestProperty("Content-Type", "application/json")
                        connection = open
                        open.outputStream.use { output ->
                            val payload = JSONObject().put("callToken", callToken).toString()
                            output.write(payload.toByteArray(Charsets.UTF_8))
                        }
                        // Reading responseCode sends the request and waits for the status line, so
                        // the 8000 ms read timeout applies here.
                        Log.i("AppVoipCall", "reject status=${open.responseCode}")
                    } catch (error: Exception) {
                        // Any Exception is logged by class name only and swallowed. onDone below
                        // runs after both a successful and a failed request.
                        Log.w("AppVoipCall", "reject failed: ${error.javaClass.simpleName}")
                    } finally {
                        connection?.disconnect()
                    }
                    onDone()
                }
            }

            26 -> {
                val session = first as CallSession
                val callState = second as String?
                val context = third as Context
                // The pending flag is cleared before the check, even when the session is left in
                // place.
                session.statusCheckPending = false
                // Clearing needs three things: the same session object still registered under its
                // id, and a non-null state that is not "RINGING". For example, "ACTIVE" clears the
                // session, while null or "RINGING" keeps it.
                if (VoipCallNotifications.pendingSessions.get(session.sessionId) === session && callState != null && callState != "RINGING") {
                    VoipCallNotifications.clearSession(context, session, true)
                }
            }

            27 -> {
                val implementation = first as h0.s_2
                val request = second as C.N0_2
                val listener = third as B1.M_2?
                val surfaceCallback = implementation.f
                // a() runs before the g check, so it runs on both paths.
                surfaceCallback.a()
                // When g is set, the request gets d() and j.set(null) and none of its fields are
                // stored.
                if (surfaceCallback.g) {
                    surfaceCallback.g = false
                    request.d()
                    request.j.set(null)
                } else {
                    // The request, listener and size replace earlier values, and f is reset. If
                    // b() returns false, the holder is asked for the request's size, for example
                    // setFixedSize(1280, 720) for a 1280x720 request.
                    surfaceCallback.b = request
                    surfaceCallback.d = listener
                    val size = request.b
                    surfaceCallback.a = size
                    surfaceCallback.f = false
                    if (!surfaceCallback.b()) {
                        V2.f_2.a("SurfaceViewImpl", "Wait for new Surface creation.")
                        surfaceCallback.h.e.holder.setFixedSize(size.width, size.height)
                    }
                }
            }

            28 -> {
                val scheduler = first as i6.a_2
                val transportContext = second as d6.j_2
                val backendName = transportContext.a
                val event = third as d6.i_2?
                val logger = i6.a_2.f
                try {
                    // The backend is looked up by the transport context's name. A missing backend
                    // is logged, and scheduleCallback receives an IllegalArgumentException naming
                    // it.
                    val backend = scheduler.c.a(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        scheduleCallback?.a(IllegalArgumentException(message))
                    } else {
                        // The event is passed through the backend's a, wrapped in a B1.M_2 built
                        // with kind 10, and handed to L. scheduleCallback gets null only after L
                        // returns without throwing.
                        val decorated = (backend as b6.b_2).a(event)
                        val workScheduler = scheduler.e
                        val work = B1.M_2(10, scheduler, transportContext, decorated)
                        (workScheduler as k6.h_2).L(work)
                        scheduleCallback?.a(null)
                    }
                } catch (error: Exception) {
                    // A failure while looking up or scheduling is logged and reported; the event is
                    // dropped.
                    logger.warning("Error scheduling event " + error.message)
                    scheduleCallback?.a(error)
                }
            }

            else -> {
                // Reached for every kind with no branch of its own. It detaches the
                // picture-in-picture and user-leave-hint listeners from the activity.
                val activity = first as androidx.activity.ComponentActivity
                val pictureInPictureListener = second as androidx.core.util.Consumer<androidx.core.app.PictureInPictureModeChangedInfo>
                val userLeaveHintListener = third as Runnable
                activity.removeOnPictureInPictureModeChangedListener(pictureInPictureListener)
                activity.removeOnUserLeaveHintListener(userLeaveHintListener)
            }
        }
    }
}
