package com.cyvelor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.upload.CallSession;
import app.upload.PromiseRunnable;
import app.upload.VoipCallNotifications;

import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import runner.ReactiveTask;

// Native surface of the VoIP call handling, exposed to JS as BonbonVoipCall.
public final class VoipCallModule extends ReactContextBaseJavaModule {

  /**
   * Session reads and writes for calls are posted here, so they all run on the main thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  // Number of JS subscribers, kept through addListener/removeListeners.
  private volatile int listenerCount = 0;

  // Session events to JS, sent only while someone listens and the React
  // instance is still active.
  private final Function2<String, Map<String, String>, Unit> listener =
    (name, data) -> {
      ReactApplicationContext context = getReactApplicationContext();
      if (listenerCount > 0 && context.hasActiveReactInstance()) {
        WritableMap payload = Arguments.createMap();
        for (Map.Entry<String, String> entry : data.entrySet()) {
          payload.putString(entry.getKey(), entry.getValue());
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, payload);
      }
      return Unit.INSTANCE;
    };

  public VoipCallModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Becomes the single global event sink and replaces any earlier module's listener.
    VoipCallNotifications.eventListener = listener;
  }

  @Override
  public String getName() {
    return "BonbonVoipCall";
  }

  @ReactMethod
  public void addListener(String eventName) {
    listenerCount += 1;
  }

  @ReactMethod
  public void removeListeners(double count) {
    // Clamps at 0 when JS removes more than it added. For example, 2 listeners and
    // removeListeners(3) leave 0, not -1.
    int next = listenerCount - (int) count;
    listenerCount = next < 0 ? 0 : next;
  }

  @Override
  public void invalidate() {
    // Cleared only if still ours, so a newer module after a reload keeps its listener.
    if (VoipCallNotifications.eventListener == listener) {
      VoipCallNotifications.eventListener = null;
    }
    super.invalidate();
  }

  // Persists the trimmed API domain for native call handling; blank values are ignored.
  @ReactMethod
  public void configure(String apiDomain) {
    Context context = getReactApplicationContext();
    if (!StringsKt.isBlank(apiDomain)) {
      context.getSharedPreferences("voip_call", Context.MODE_PRIVATE)
        .edit()
        .putString("api_domain", StringsKt.trim((CharSequence) apiDomain).toString())
        .apply();
    }
  }

  // Always resolves null.
  @ReactMethod
  public void getVoipToken(Promise promise) {
    promise.resolve(null);
  }

  @ReactMethod
  public void takePendingAnswer(Promise promise) {
    // The promise is resolved later, from the main thread, after this method returns.
    mainHandler.post(new PromiseRunnable(0, promise));
  }

  @ReactMethod
  public void getRingingCall(Promise promise) {
    mainHandler.post(new PromiseRunnable(1, promise));
  }

  // Ends a call session on the main thread.
  @ReactMethod
  public void endCall(String callSessionId) {
    mainHandler.post(new ReactiveTask(this, 18, callSessionId));
  }

  // Consumes the pending answer; resolves its session id if it has not expired.
  public static void runTakePendingAnswer(Promise promise) {
    String sessionId = null;
    CallSession call = VoipCallNotifications.activeSession;
    if (call != null) {
      // The pending answer is consumed even when it has expired, so a stale answer is never
      // returned twice.
      VoipCallNotifications.activeSession = null;
      // timeoutAt is wall-clock milliseconds and the bound is inclusive.
      if (System.currentTimeMillis() <= call.timeoutAt) {
        sessionId = call.sessionId;
      }
    }
    promise.resolve(sessionId);
  }

  // Resolves the id of the first session that is not yet answered, or null.
  public static void runGetRingingCall(Promise promise) {
    CallSession ringing = null;
    // First is by the iteration order of sessions, and answered sessions are skipped.
    for (CallSession call : VoipCallNotifications.pendingSessions.values()) {
      if (!call.answered) {
        ringing = call;
        break;
      }
    }
    promise.resolve(ringing != null ? ringing.sessionId : null);
  }

  // Drops a matching pending answer, then ends the known session or, if none
  // is registered, ends it by id.
  public static void runEndCall(VoipCallModule module, String callSessionId) {
    Context context = module.getReactApplicationContext().getApplicationContext();
    CallSession pending = VoipCallNotifications.activeSession;
    // The comparison is null-safe, so a missing pending answer never throws.
    if (Objects.equals(pending != null ? pending.sessionId : null, callSessionId)) {
      VoipCallNotifications.activeSession = null;
    }
    CallSession call = VoipCallNotifications.pendingSessions.get(callSessionId);
    if (call == null) {
      // An id missing from sessions is still ended, through the id-only path.
      VoipCallNotifications.endSessionById(context, callSessionId);
      return;
    }
    VoipCallNotifications.clearSession(context, call, true);
  }
}
