/*
 * Packs one deferred call into a Runnable made of a target, an optional payload, an Int argument
 * and a taskKind code that picks the action run performs. Each branch casts target and payload to
 * the types its action needs, so a code paired with objects of the wrong types throws
 * ClassCastException when the task runs. Two branches delegate to private helpers, one for
 * exposure compensation and one for starting a TRTC screen share. Nothing is held beyond the four
 * fields set at construction.
 */
package com.zalterio.camera.frameprocessors

import activity.HostResultRegistry
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.util.Log
import android.util.Pair
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.util.Preconditions
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.source.MediaSource
import camera.OperationCanceledException
import camera2.CaptureControl
import camera2.CaptureHolder
import camera2.DeviceHolder
import camera2.PreviewBuilder
import com.cyvelor.ScreenShareService
import com.brentvatne.react.VideoManagerModule
import com.facebook.react.modules.toast.ToastModule
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import common.ExposureCounter
import concurrent.Job
import delegate.Delegate
import dispatch.CallbackHandler
import dispatch.FailureResult
import dispatch.SuccessResult
import exposure.ExposureRequest
import listeners.Dispatcher
import app.upload.ScreenShareManager
import app.upload.ScreenShareStatus
import session.SessionHolder
import stream.Receiver
import stream.Request
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The fields are plain JVM fields, so Java callers read them directly. taskKind values 0 to 14
 * each select a branch in run, and any other value, negatives included, reaches the fallback that
 * treats target as a DeviceHolder.
 */
class DispatchRunnable(@JvmField val target: Any, @JvmField val payload: Any?, @JvmField val argument: Int, @JvmField val taskKind: Int): Runnable {
   /**
    * Takes the Int argument before the payload and only reorders the two before forwarding.
    */
   constructor(target: Any, argument: Int, payload: Any?, taskKind: Int) : this(target, payload, argument, taskKind)

	// Runs the task selected by taskKind on the captured target, payload and argument.
	override fun run() {
      when(this.taskKind) {
         0 -> VisionCameraProxy.applyFrameProcessor(this.target as VisionCameraProxy, this.argument, this.payload as FrameProcessor)
         1 -> {
            // Delivers the result to its registered callback, or keeps it until a callback is registered.
            val registry = this.target as HostResultRegistry
            val requestCode = this.argument
            val result = (this.payload as ActivityResultContract.SynchronousResult<*>).value
            // A request code with no registered key is dropped, with nothing delivered and nothing
            // stored.
            val key = registry.requestCodeToKey[requestCode]
            if (key != null) {
               val holder = registry.keyToCallback[key]
               // With no holder or no callback yet, any raw pending entry for the key is removed
               // and the parsed result is parked in its place, overwriting an earlier parked
               // result for the same key.
               if (holder?.callback == null) {
                  registry.pendingResults.remove(key)
                  registry.parsedPendingResults[key] = result
               } else {
                  val callback = holder.callback
                  // Removing the key gates delivery: the callback runs only when the key was
                  // marked launched, and a second result for that launch is dropped because the
                  // key is already gone.
                  if (registry.launchedKeys.remove(key)) {
                     callback.onActivityResult(result)
                  }
               }
            }
         }
         // Turns a failed IntentSender launch into a result with resultCode 0 and an intent whose
         // action and extra carry the SendIntentException, routed by the request code held in
         // argument.
         2 -> (this.target as HostResultRegistry).dispatchResult(this.argument, 0, Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", this.payload as IntentSender.SendIntentException))
         3 -> {
            startScreenShare(this.target as ScreenShareService, this.argument, this.payload as Intent)
         }
         4 -> ScreenShareManager.onConsentResult(this.target as Activity, this.argument, this.payload as Intent?)
         5 -> {
            val holders = this.target as CopyOnWriteArraySet<Dispatcher>
            val eventFlag = this.argument
            val event = this.payload as ListenerSet.Event<Any>
            // A CopyOnWriteArraySet iterator walks a snapshot, so holders added or removed while
            // an event runs do not change this pass.
            val iterator: Iterator<*> = holders.iterator()

            while(iterator.hasNext()) {
               val holder: Dispatcher = iterator.next() as Dispatcher
               if (!holder.cancelled) {
                  // -1 means the event has no flag. Any other flag is added to the holder's flags
                  // before the event is invoked.
                  if (eventFlag != -1) {
                     holder.handler.add(eventFlag)
                  }

                  // notified is set before the event runs, so it is already true even if invoke
                  // throws.
                  holder.notified = true
                  event.invoke(holder.value)
               }
            }
         }
         6 -> {
            ToastModule.showToast(this.target as ToastModule, this.payload as String, this.argument)
         }
         7 -> VideoManagerModule.notifyResult(this.target as VideoManagerModule, this.argument, this.payload as Function1<*, *>)
         8 -> (this.target as SessionHolder).let {
            val pair: Pair<*, *> = this.payload as Pair<*, *>
            // The pair's first value must be an Int and its second a MediaPeriodId or null, and
            // argument is passed as the third value.
            it.owner.handler.onDrmSessionAcquired(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, this.argument)
         }
         9 -> (this.target as Request).let {
            val receiver: Receiver = this.payload as Receiver
            receiver.receive(it.first, it.second, this.argument)
         }
         10 -> (this.target as Delegate).handler.dispatch(this.argument, this.payload)
         11 -> (this.target as CallbackHandler).onSuccess(this.argument, this.payload as SuccessResult)
         12 -> (this.target as CallbackHandler).onFailure(this.argument, this.payload as FailureResult)
         13 -> setExposureCompensation(this.target as ExposureRequest, this.payload as Job, this.argument)
         14 -> (this.target as CaptureHolder).let {
            val callback: CameraCaptureSession.CaptureCallback = it.callback as CameraCaptureSession.CaptureCallback
            callback.onCaptureSequenceAborted(this.payload as CameraCaptureSession, this.argument)
         }
         else -> (this.target as DeviceHolder).let {
            val callback: CameraDevice.StateCallback = it.callback as CameraDevice.StateCallback
            callback.onError(this.payload as CameraDevice, this.argument)
         }
      }
   }
   /**
    * When the request is active, the running attempt is cleared, a new listener built from the
    * index and completer is stored and registered, and the session is updated. When it is
    * inactive, the counter is reset to 0 and the completer is cancelled, so the caller's Job ends
    * without a capture.
    */
   private fun setExposureCompensation(request: ExposureRequest, completer: Job, exposureIndex: Int) {
      if (request.active) {
         request.clearRunning()
         // checkState throws IllegalStateException if either field is still set after
         // clearRunning.
         Preconditions.checkState(request.runningCompleter == null, "mRunningCompleter should be null when starting set a new exposure compensation value")
         Preconditions.checkState(request.runningListener == null, "mRunningCaptureResultListener should be null when starting set a new exposure compensation value")
         request.runningListener = PreviewBuilder(exposureIndex, completer)
         request.runningCompleter = completer
         (request.control as CaptureControl).addCaptureResultListener(request.runningListener)
         (request.control as CaptureControl).updateSession()
      } else {
         val counter: ExposureCounter = request.counter as ExposureCounter
         // The reset runs under counter.lock, so it does not interleave with other code
         // synchronized on that lock.
         synchronized(counter.lock) {
            counter.count = 0
         }
         completer.cancel(OperationCanceledException("Camera is not active."))
      }
   }
   /**
    * Proceeds only while ScreenShareManager is STARTING and holds a pending request; otherwise the
    * service stops itself. Each failure after that check ends in ScreenShareManager.stopSession
    * with status failed and a reason.
    */
   private fun startScreenShare(service: ScreenShareService, resultCode: Int, data: Intent) {
      val pending = ScreenShareManager.pendingRequest
      if (ScreenShareManager.state !== ScreenShareStatus.STARTING || pending == null) {
         service.stopService(Intent(service, ScreenShareService::class.java))
      } else {
         try {
            val projectionManager: MediaProjectionManager = service.getSystemService("media_projection") as MediaProjectionManager
            val projection: MediaProjection? = projectionManager.getMediaProjection(resultCode, data)
            // A null projection stops the session as permission_denied with detail no_projection
            // and skips all TRTC setup.
            if (projection == null) {
               ScreenShareManager.stopSession("failed", "permission_denied", "no_projection")
               return
            }

            // The projection is registered and stored before TRTC setup, so it is already in
            // ScreenShareManager if a later step throws.
            projection.registerCallback(ScreenShareManager.projectionCallback, ScreenShareManager.mainHandler)
            ScreenShareManager.mediaProjection = projection
            val instance: TRTCCloud = TRTCCloud.sharedInstance(service.applicationContext)
            instance.addListener(ScreenShareManager.trtcListener)
            ScreenShareManager.trtcCloud = instance
            instance.setDefaultStreamRecvMode(false, false)
            val encParams: TRTCCloudDef.TRTCVideoEncParam = TRTCCloudDef.TRTCVideoEncParam()
            encParams.videoResolution = 112
            encParams.videoResolutionMode = 1
            encParams.videoFps = 10
            encParams.videoBitrate = 1600
            encParams.minVideoBitrate = 900
            encParams.enableAdjustRes = false
            val qos: TRTCCloudDef.TRTCNetworkQosParam = TRTCCloudDef.TRTCNetworkQosParam()
            qos.preference = 2
            instance.setNetworkQosParam(qos)
            val shareParams: TRTCCloudDef.TRTCScreenShareParams = TRTCCloudDef.TRTCScreenShareParams()
            shareParams.mediaProjection = projection
            // TRTC's foreground service option is off, and capture is started from the
            // ScreenShareService passed in.
            shareParams.enableForegroundService = false
            instance.startScreenCapture(0, encParams, shareParams)
            // System audio loopback is added only when the request asks for it and the device runs
            // Android 10 (API 29) or later; otherwise it is skipped.
            if (pending.systemAudio && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               instance.startSystemAudioLoopback()
            }

            val p: TRTCCloudDef.TRTCParams = TRTCCloudDef.TRTCParams()
            p.sdkAppId = pending.sdkAppId
            p.userId = pending.userId
            p.userSig = pending.userSig
            p.strRoomId = pending.strRoomId
            p.role = 20
            val liveScene: Int = 1
            // The scene is 1 when pending.live is true and 0 otherwise.
            instance.enterRoom(p, if (pending.live) liveScene else 0)
         } catch (e: SecurityException) {
            Log.w("ScreenShare", "getMediaProjection denied", e)
            ScreenShareManager.stopSession("failed", "permission_denied", e.javaClass.getSimpleName())
         } catch (e: Exception) {
            Log.w("ScreenShare", "start screen share failed", e)
            ScreenShareManager.stopSession("failed", "error", e.javaClass.getSimpleName())
         }

      }
   }
}
