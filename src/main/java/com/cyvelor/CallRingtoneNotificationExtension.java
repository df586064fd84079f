/*
 * Handles incoming OneSignal push notifications and picks one of three paths from the
 * notification's additional data. Encrypted pushes, with an empty callPush and e2ee equal to "1",
 * stop the default display and pass the event data to a StartUploadTask on a new thread.
 * Incoming-call pushes first try a full incoming-call notification through VoipCallNotifications
 * while the main activity is not active. If that is not shown, they fall back to attaching the
 * loaded ringtone as an Envelope extender on the normal notification. decryptAndDisplay decrypts
 * within a fixed time budget and displays the notification whether or not decryption succeeds.
 */
package com.cyvelor;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import app.notify2.NotifyStore;

import app.upload.CallNotificationCompanion;
import app.upload.MediaUtils;
import app.upload.NotificationTarget;
import app.upload.VoipCallNotifications;

import app.webview.Envelope;

import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import java.util.Objects;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import tasks.StartUploadTask;

public final class CallRingtoneNotificationExtension implements INotificationServiceExtension {

    /**
     * Twenty seconds, added to the current time to form the absolute deadline handed to
     * decryptPush.
     */
    private static final long DECRYPT_BUDGET_MS = 20000L;
    public static final CallNotificationCompanion Companion = new CallNotificationCompanion();

    /**
     * The first element becomes the title and the second the text, and the same text goes into a
     * BigTextStyle so a long body can expand instead of being cut to one line; the builder passed
     * in is returned.
     */
    public static final NotificationCompat.Builder applyDecryptedContent(Pair<String, String> decryptedContent, NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setContentTitle(decryptedContent.getFirst());
        CharSequence body = decryptedContent.getSecond();
        notificationBuilder.setContentText(body);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        notificationBuilder.setStyle(bigTextStyle);
        return notificationBuilder;
    }

    /**
     * The channel id is always taken from the target, while setSound is applied only below Android
     * O, because from O onward the channel's own settings decide the sound.
     */
    public static final NotificationCompat.Builder applyRingtoneSound(NotificationTarget notificationTarget, NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setChannelId(notificationTarget.channelId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Without notification channels the sound goes on the ring stream.
            notificationBuilder.setSound(notificationTarget.sound, AudioManager.STREAM_RING);
        }
        return notificationBuilder;
    }

    /**
     * preventDefault runs before the thread starts so the notification is not shown with its
     * undecrypted content; a null title becomes an empty string so the task always receives a
     * non-null title.
     */
    private final void showDecrypted(INotificationReceivedEvent notificationReceivedEvent, JSONObject additionalData) {
        notificationReceivedEvent.preventDefault();
        Context applicationContext = notificationReceivedEvent.getContext().getApplicationContext();
        IDisplayableMutableNotification notification = notificationReceivedEvent.getNotification();
        String title = notification.getTitle();
        if (title == null) {
            title = "";
        }
        Thread thread = new Thread(new StartUploadTask(applicationContext, additionalData, title, notification, 5));
        thread.setName("bonbon-e2ee-push");
        thread.start();
    }

    /**
     * Any throwable from decryptPush is swallowed and treated like a null result, and display is
     * called in every case: with the decrypted extender when content came back, otherwise with the
     * notification's original content.
     */
    public static final void decryptAndDisplay(Context context, JSONObject additionalData, String title, IDisplayableMutableNotification notification) {
        Pair<String, String> decryptedContent = null;
        try {
            decryptedContent = NotifyStore.decryptPush(context, additionalData, title, System.currentTimeMillis() + DECRYPT_BUDGET_MS);
        } catch (Throwable unused) {
        }
        if (decryptedContent != null) {
            notification.setExtender(new Envelope(7, decryptedContent));
        }
        notification.display();
    }

    @Override
    public void onNotificationReceived(INotificationReceivedEvent notificationReceivedEvent) {
        // With no additional data the push is neither encrypted nor a call, so returning without
        // preventDefault leaves the default display in place.
        JSONObject additionalData = notificationReceivedEvent.getNotification().getAdditionalData();
        if (additionalData == null) {
            return;
        }
        String callPush = additionalData.optString("callPush");
        // The encrypted path needs an empty callPush, so a push carrying both a callPush value and
        // e2ee "1" is handled as a call instead.
        if (callPush.length() == 0 && Objects.equals(NotifyStore.jsonOf("e2ee", additionalData), "1")) {
            showDecrypted(notificationReceivedEvent, additionalData);
            return;
        }
        // Any callPush other than "incoming", including an empty one on a non-encrypted push,
        // keeps the default display untouched.
        if (!Objects.equals(additionalData.optString("callPush"), "incoming")) {
            return;
        }
        String groupCallInviteId = additionalData.optString("groupCallInviteId");
        String groupCallToken = additionalData.optString("groupCallToken");
        // Group call invites carry their own id and token instead of the session ones.
        boolean isGroupCall = StringsKt.startsWith(groupCallInviteId, "gi_", false) && groupCallToken.length() > 0;
        // The prefix check is case-sensitive: "gi_7" with token "t" selects the group values, but
        // "GI_7", or "gi_7" with an empty token, falls back to callSessionId and callToken.
        String callSessionId = isGroupCall ? groupCallInviteId : additionalData.optString("callSessionId");
        String callToken = isGroupCall ? groupCallToken : additionalData.optString("callToken");
        // The full incoming-call notification is tried only when both id and token are non-empty
        // and the main activity is not active; otherwise control goes straight to the ringtone
        // fallback.
        if (callSessionId.length() > 0 && callToken.length() > 0 && !MainActivity.isActive) {
            boolean shownIncomingCall = false;
            try {
                Handler handler = VoipCallNotifications.mainHandler;
                Context context = notificationReceivedEvent.getContext();
                String expiresAt = additionalData.optString("expiresAt");
                // An empty or non-numeric expiresAt gives null, which is passed on unchanged.
                Long expiresAtValue = StringsKt.toLongOrNull(expiresAt);
                String title = notificationReceivedEvent.getNotification().getTitle();
                // A null or blank title, for example "  ", is replaced by the localized
                // incoming-call title resource.
                if (title != null) {
                    if (StringsKt.isBlank(title)) {
                        title = null;
                    }
                    if (title == null) {
                        title = notificationReceivedEvent.getContext().getString(R.string.bonbon_incoming_call_title);
                    }
                } else {
                    title = notificationReceivedEvent.getContext().getString(R.string.bonbon_incoming_call_title);
                }
                String body = notificationReceivedEvent.getNotification().getBody();
                String callType = additionalData.optString("callType");
                // callType is compared ignoring case, so "video" and "Video" also mark a video
                // call.
                shownIncomingCall = VoipCallNotifications.showIncomingCall(context, callSessionId, callToken, expiresAtValue, title, body, StringsKt.equals(callType, "VIDEO", true));
            } catch (Exception unused) {
            }
            // An exception anywhere above leaves this false, so failures fall through to the
            // ringtone path; passing true to preventDefault discards the push notification once
            // the call notification has been shown.
            if (shownIncomingCall) {
                notificationReceivedEvent.preventDefault(true);
                return;
            }
        }
        NotificationTarget notificationTarget = null;
        try {
            notificationTarget = MediaUtils.loadRingtone(notificationReceivedEvent.getContext());
        } catch (Exception unused2) {
        }
        // When loading fails or yields nothing, the notification is shown by default with no
        // ringtone extender.
        if (notificationTarget == null) {
            return;
        }
        // The default display then goes ahead with the ringtone target attached through the
        // extender.
        notificationReceivedEvent.getNotification().setExtender(new Envelope(6, notificationTarget));
    }
}
