/*
 * Wraps Android 10+ service calls: starting each app service in the foreground with its own
 * notification id and foreground service type, loading a content thumbnail, turning on TLS session
 * tickets for a platform SSL socket, and setting offloaded playback on an AudioTrack builder.
 */
package app.upload;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.ssl.SSLSockets;
import android.util.Size;

import com.cyvelor.BackgroundUploadService;
import com.cyvelor.CallForegroundService;
import com.cyvelor.ScreenShareService;
import com.cyvelor.SendBackgroundService;
import com.tencent.rtmp.video.ScreenCaptureService;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

public abstract class ServiceHelpers {
    /**
     * Throws IOException when no thumbnail can be produced; the null argument is the cancellation
     * signal.
     */
    public static Bitmap loadThumbnail(ContentResolver contentResolver, Uri uri, Size size) throws IOException {
        return contentResolver.loadThumbnail(uri, size, null);
    }

    /**
     * The type passed must also be declared for the service in the manifest, or startForeground
     * throws on recent Android versions.
     */
    public static void startUploadForeground(BackgroundUploadService backgroundUploadService, Notification notification) {
        backgroundUploadService.startForeground(UploadNotifier.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    public static void startCallForeground(CallForegroundService callForegroundService, Notification notification) {
        callForegroundService.startForeground(51729, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }

    public static void startScreenShareForeground(ScreenShareService screenShareService, Notification notification) {
        // The id equals the consent request code.
        screenShareService.startForeground(23646, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    public static void startSendForeground(SendBackgroundService sendBackgroundService, Notification notification) {
        // A short service may run only a few minutes; after that the system calls onTimeout and
        // stops it if it has not ended.
        sendBackgroundService.startForeground(6180278, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
    }

    public static void startCaptureForeground(ScreenCaptureService screenCaptureService, Notification notification) {
        screenCaptureService.startForeground(13957237, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }

    /**
     * Works only for sockets created by the platform TLS provider; other sockets give
     * IllegalArgumentException.
     */
    public static void enableSessionTickets(SSLSocket sSLSocket) {
        SSLSockets.setUseSessionTickets(sSLSocket, true);
    }

    public static void setOffloadedPlayback(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }
}
