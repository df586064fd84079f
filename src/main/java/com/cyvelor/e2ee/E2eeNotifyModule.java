/*
 * Registers this device for end-to-end encrypted notifications, activates it with a push token,
 * and reports, resets or syncs its state, exposing each action to JavaScript as a promise-based
 * method. Every action runs on one shared worker thread, so reads and writes of the stored
 * NotifyConfig never overlap. prepare either keeps a registration that the native layer confirms
 * or wipes local state and creates a new device. activate only succeeds once prepare has saved a
 * config with the matching deviceId.
 */
package com.cyvelor.e2ee;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import app.notify2.JsonMapConverter;
import app.notify2.NotifyConfig;
import app.notify2.NotifyStore;
import app.notify2.NotifyTask;
import app.share.ModuleRunnable;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

// E2EE 알림용 기기 등록/활성화/상태 조회를 단일 worker 스레드에서 처리하는 모듈.
public final class E2eeNotifyModule extends ReactContextBaseJavaModule {
  /**
   * One thread runs the queued tasks in order, so loadConfig/saveConfig pairs from different calls
   * cannot interleave. As a daemon thread it does not keep the process alive.
   */
  private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "bonbon-e2ee-notify");
    t.setDaemon(true);
    return t;
  });

  public E2eeNotifyModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "BonbonE2eeNotify";
  }

  private WritableMap okMap(boolean ok) {
    WritableMap map = Arguments.createMap();
    map.putBoolean("ok", ok);
    return map;
  }

  /** 기기 등록 — 이미 등록돼 있고 서버에도 살아 있으면 labels만 갱신한다. */
  @ReactMethod
  public final void prepare(ReadableMap options, Promise promise) throws JSONException {
    // A missing or null userId or apiBaseUrl becomes "", which fails the check in runNotify and
    // resolves {ok:false}.
    String userIdValue = options.hasKey("userId") ? options.getString("userId") : null;
    String userId = userIdValue != null ? userIdValue : "";
    String apiBaseUrlValue = options.hasKey("apiBaseUrl") ? options.getString("apiBaseUrl") : null;
    String apiBaseUrl = apiBaseUrlValue != null ? apiBaseUrlValue : "";
    JSONObject labels = new JSONObject();
    if (options.hasKey("labels")) {
      ReadableMap labelsMap = options.getMap("labels");
      if (labelsMap != null) {
        Map<String, Object> labelValues = labelsMap.toHashMap();
        if (labelValues != null) {
          for (Map.Entry<String, Object> entry : labelValues.entrySet()) {
            // Only string values survive, so labels {a:"x", b:1} become {a:"x"}; numbers, booleans
            // and nested maps are dropped.
            if (entry.getValue() instanceof String) {
              labels.put(entry.getKey(), entry.getValue());
            }
          }
        }
      }
    }
    // Reading options stays on the calling thread, while the registration work is queued on the
    // worker.
    worker.execute(new ModuleRunnable(userId, apiBaseUrl, this, labels, promise));
  }

  public static void runNotify(String userId, String apiBaseUrl, E2eeNotifyModule module, JSONObject labels, Promise promise) {
    try {
      JSONObject result = null;
      if (userId.length() > 0
          && (apiBaseUrl.startsWith("https://") || apiBaseUrl.startsWith("http://"))) {
        Context ctx = module.getCtx();
        NotifyConfig cur = NotifyStore.loadConfig(ctx);
        JSONObject st = null;
        // The native status check only runs when the stored config matches both the userId and the
        // apiBaseUrl; any mismatch falls through to a fresh registration.
        if (cur != null && cur.userId.equals(userId) && cur.apiBaseUrl.equals(apiBaseUrl)) {
          // 서버에 실제 등록이 살아 있는지 확인
          st = NotifyCore.request("status", NotifyStore.withStoreParams(ctx, cur, new JSONObject()));
        }
        // The existing device is kept only if the reply says it exists and reports the same
        // userId. In that case the stored config is rewritten with the new labels.
        if (st != null && st.optBoolean("exists") && Objects.equals(st.optString("userId"), userId)) {
          NotifyStore.saveConfig(ctx, NotifyConfig.copy(cur, null, labels, 31));
          result = st;
        } else {
          // Local state is wiped before creating a new device so no older store or config survives
          // alongside it.
          NotifyStore.wipe(ctx);
          byte[] raw = new byte[32];
          new SecureRandom().nextBytes(raw);
          StringBuilder sb = new StringBuilder();
          for (byte b : raw) {
            // 32 random bytes become a 64-character lowercase hex key.
            sb.append(String.format("%02x", b));
          }
          String pickleKey = sb.toString();
          JSONObject res = NotifyCore.request(
              "create",
              new JSONObject()
                  .put("storeDir", NotifyStore.getStorePath(ctx))
                  .put("pickleKey", pickleKey)
                  .put("userId", userId));
          if (res != null) {
            NotifyConfig cfg = new NotifyConfig(
                userId,
                res.optString("deviceId"),
                pickleKey,
                null,
                apiBaseUrl,
                labels
            );
            // optString returns "" when the reply has no deviceId, which counts as a failure here
            // just like a failed save.
            if (!cfg.deviceId.isEmpty() && NotifyStore.saveConfig(ctx, cfg)) {
              result = res;
            } else {
              // store(pickleKey)를 cfg 저장 못한 채 떠나지 않도록 정리
              NotifyCore.request("wipe", new JSONObject().put("storeDir", NotifyStore.getStorePath(ctx)));
            }
          }
        }
      }
      WritableMap rm;
      if (result == null) {
        rm = module.okMap(false);
      } else {
        // On success the native result is returned with ok:true added to it.
        rm = JsonMapConverter.toWritableMap(result.put("ok", true));
      }
      promise.resolve(rm);
    } catch (JSONException e) {
      // Wrapped because the method cannot throw a checked exception, so the promise is left
      // unresolved.
      throw new RuntimeException(e);
    }
  }

  /** 푸시 토큰을 저장해 기기를 활성화. */
  @ReactMethod
  public final void activate(String deviceId, String token, Promise promise) {
    worker.execute(() -> {
      boolean ok = false;
      Context ctx = getCtx();
      NotifyConfig cfg = NotifyStore.loadConfig(ctx);
      // The token is stored only for the device that prepare saved, and an empty token is
      // rejected.
      if (cfg != null && cfg.deviceId.equals(deviceId) && !token.isEmpty()) {
        if (NotifyStore.saveConfig(ctx, NotifyConfig.copy(cfg, token, null, 55))) {
          // The markPublished reply is ignored; ok depends only on the config save.
          NotifyCore.request("markPublished", NotifyStore.withStoreParams(ctx, cfg, new JSONObject()));
          ok = true;
        }
      }
      // The promise is resolved before the sync, so JavaScript does not wait for it.
      promise.resolve(okMap(ok));
      if (ok) {
        NotifyStore.runSync(getCtx());
      }
    });
  }

  @ReactMethod
  public final void status(Promise promise) {
    worker.execute(new NotifyTask(this, promise, 1));
  }

  public static void runStatus(E2eeNotifyModule module, Promise promise) {
    try {
      NotifyConfig cfg = NotifyStore.loadConfig(module.getCtx());
      JSONObject st;
      // Status is built from the local config only, with no native call, and active is true once a
      // token has been stored.
      if (cfg == null) {
        st = new JSONObject().put("exists", false);
      } else {
        st = new JSONObject()
            .put("exists", true)
            .put("userId", cfg.userId)
            .put("deviceId", cfg.deviceId)
            .put("active", cfg.token != null);
      }
      promise.resolve(JsonMapConverter.toWritableMap(st));
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  @ReactMethod
  public final void reset(Promise promise) {
    worker.execute(new NotifyTask(this, promise, 2));
  }

  public static void runReset(E2eeNotifyModule module, Promise promise) {
    NotifyStore.wipe(module.getCtx());
    promise.resolve(module.okMap(true));
  }

  @ReactMethod
  public final void refresh(Promise promise) {
    worker.execute(new NotifyTask(this, promise, 0));
  }

  public static void runRefresh(E2eeNotifyModule module, Promise promise) {
    NotifyStore.runSync(module.getCtx());
    promise.resolve(module.okMap(true));
  }

  private Context getCtx() {
    // The application context is returned so the stored work never holds an Activity.
    return getReactApplicationContext().getApplicationContext();
  }

  public static final JsonMapConverter Companion = new JsonMapConverter();
}
