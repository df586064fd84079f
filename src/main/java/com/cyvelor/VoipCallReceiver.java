/*
 * Handles the decline broadcast for an incoming call. It reads the session id and call token from
 * the intent and hands them, with the application context, to a decline action run on the main
 * thread.
 */
package com.cyvelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.react.provider.ReactProvider;
import app.upload.VoipCallNotifications;
import app.upload.VoipDeclineAction;

// Handles the decline action of an incoming call notification.
public final class VoipCallReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    if (!"com.cyvelor.VOIP_DECLINE".equals(intent.getAction())) return;
    final String sessionId = intent.getStringExtra("com.cyvelor.VOIP_SESSION_ID");
    if (sessionId == null) return;
    final String callToken =
      intent.getStringExtra("com.cyvelor.VOIP_CALL_TOKEN");
    // goAsync keeps the broadcast open after onReceive returns; the pending result is passed along
    // inside the ReactProvider.
    final PendingResult pendingResult = goAsync();
    final Context appContext = context.getApplicationContext();
    VoipCallNotifications.runOnMainThread(
      new VoipDeclineAction(
        sessionId,
        appContext,
        new ReactProvider(5, pendingResult),
        callToken));
  }
}
