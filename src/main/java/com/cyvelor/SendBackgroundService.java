package com.cyvelor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.upload.UploadCrypto;
import app.upload.ServiceHelpers;

/**
 * Foreground service that keeps a send alive in the background until a deadline.
 *
 * Before the deadline it fires the expiring listener with the remaining time
 * and stops itself. A failed foreground start is logged and the service stops
 * without crashing.
 */
public final class SendBackgroundService extends Service {
  private static final String TAG = "BonbonSendBg";
  /**
   * Example: with a deadline 30_000 ms ahead, the timeout runs at 24_000 ms (6 s grace) and the
   * final warning at 29_000 ms (1 s budget).
   */
  private static final int FOREGROUND_FINAL_WARNING_BUDGET_MS = 1_000;
  private static final int FOREGROUND_TIMEOUT_GRACE_MS = 6_000;

  public static SendBackgroundService instance;
  public static boolean startPending = false;
  // True while a send holds the service; cleared when the service stops.
  public static boolean running = false;
  // Deadline on the SystemClock.elapsedRealtime() clock.
  public static long deadlineMs = 0;
  public static boolean expiryFired = false;
  public static String lastTitle = "";
  public static String lastText = "";
  public static String lastChannelName = "";

  // Called with the remaining milliseconds once the deadline is near.
  public static volatile kotlin.jvm.functions.Function1<Long, kotlin.Unit> expiringListener = null;

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Runs 6 s before the deadline. It fires the listener, which then reports about 6_000 ms left,
   * and stops the service.
   */
  public final Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      fireExpiryListener();
      stopWithReason("timeout");
    }
  };
  public final Runnable finalWarningRunnable = new Runnable() {
    @Override
    public void run() {
      fireExpiryListener();
    }
  };

  // Fires the expiring listener at most once per running send, with the time
  // left until the deadline (never negative).
  public static void fireExpiryListener() {
    // expiryFired is only set in this class, never cleared. It has to be reset before the next
    // send or the listener stays silent.
    if (expiryFired || !running) return;
    expiryFired = true;
    long remainingMs = deadlineMs - SystemClock.elapsedRealtime();
    if (remainingMs < 0) remainingMs = 0;
    try {
      // Reads the volatile field once, so a clear between the null check and the call cannot fail.
      kotlin.jvm.functions.Function1<Long, kotlin.Unit> listener = expiringListener;
      if (listener != null) {
        listener.invoke(remainingMs);
      }
    } catch (Throwable t) {
      Log.w(TAG, "expiring listener failed", t);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  public void onDestroy() {
    // Drops queued callbacks so none of them runs against a destroyed service.
    mainHandler.removeCallbacks(timeoutRunnable);
    mainHandler.removeCallbacks(finalWarningRunnable);
    // Cleared only if it still points here, so a newer instance is not wiped.
    if (instance == this) instance = null;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    // Promote to foreground synchronously and unconditionally; the system
    // expects startForeground() shortly after startForegroundService().
    try {
      Notification notification = UploadCrypto.INSTANCE.createNotification(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        ServiceHelpers.startSendForeground(this, notification);
      } else {
        startForeground(6180278, notification);
      }
    } catch (Exception e) {
      // Includes ForegroundServiceStartNotAllowedException and SecurityException.
      Log.w(TAG, "startForeground failed", e);
      // Clears both flags so nothing treats the send as held by a service that never reached the
      // foreground.
      startPending = false;
      running = false;
      stopSelf();
      return START_NOT_STICKY;
    }
    startPending = false;

    // The send may already have ended before this command ran.
    if (!running) {
      // The service is already in the foreground here, so it must stop through stopWithReason to
      // remove the notification.
      stopWithReason("ended_before_start");
      return START_NOT_STICKY;
    }

    // T-6 s callback, posted as a plain handler delay.
    mainHandler.removeCallbacks(timeoutRunnable);
    mainHandler.removeCallbacks(finalWarningRunnable);
    long now = SystemClock.elapsedRealtime();
    long delay = deadlineMs - FOREGROUND_TIMEOUT_GRACE_MS - now;
    // A deadline less than 6 s away clamps to 0, and the timeout runs on the next loop.
    if (delay < 0) delay = 0;
    mainHandler.postDelayed(timeoutRunnable, delay);

    // T-1 s callback.
    long finalWarningDelay = deadlineMs - FOREGROUND_FINAL_WARNING_BUDGET_MS - now;
    if (finalWarningDelay < 0) finalWarningDelay = 0;
    mainHandler.postDelayed(finalWarningRunnable, finalWarningDelay);
    // START_NOT_STICKY so the service is not restarted after process death.
    return START_NOT_STICKY;
  }

  /**
   * Both system timeout overloads take the same path as timeoutRunnable.
   */
  @Override
  public void onTimeout(int startId) {
    fireExpiryListener();
    stopWithReason("timeout");
  }

  @Override
  public void onTimeout(int startId, int fgsType) {
    fireExpiryListener();
    stopWithReason("timeout");
  }

  /**
   * running is cleared first, so a later fireExpiryListener does nothing. stopSelf still runs if
   * stopForeground throws.
   */
  public void stopWithReason(String reason) {
    Log.i(TAG, "stop: " + reason);
    running = false;
    mainHandler.removeCallbacks(timeoutRunnable);
    mainHandler.removeCallbacks(finalWarningRunnable);
    try { stopForeground(STOP_FOREGROUND_REMOVE); } catch (Throwable t) {
      Log.w(TAG, "stopForeground failed", t);
    }
    stopSelf();
  }

}
