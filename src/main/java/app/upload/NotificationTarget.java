/*
 * Immutable pair of a notification channel id and a sound Uri, compared by value: two targets are
 * equal exactly when both fields are equal, and equals accepts nulls in either field.
 */
package app.upload;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationTarget {
    public final String channelId;
    public final Uri sound;

    public NotificationTarget(String str, Uri uri) {
        this.channelId = str;
        this.sound = uri;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotificationTarget)) {
            return false;
        }
        NotificationTarget notificationTarget = (NotificationTarget) obj;
        if (!Intrinsics.areEqual(this.channelId, notificationTarget.channelId)) {
            return false;
        }
        return Intrinsics.areEqual(this.sound, notificationTarget.sound);
    }

    @Override
    public final int hashCode() {
        // Mixes both fields as 31 * channelId hash + sound hash, so equal pairs give equal hashes.
        return this.sound.hashCode() + (this.channelId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Target(channelId=" + this.channelId + ", sound=" + this.sound + ")";
    }
}
