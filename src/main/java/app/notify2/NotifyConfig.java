/*
 * Holds the immutable settings for the notification client: user and device ids, a pickle key, an
 * optional token, the server base URL and a labels object. NotifyStore turns it into JSON with
 * toJson before encrypting it. copy derives a variant that keeps the identity fields and swaps the
 * token or labels. equals and hashCode cover all six fields, and only token is treated as
 * nullable.
 */
package app.notify2;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotifyConfig {

    public final String apiBaseUrl;

    @NotNull
    public final String deviceId;

    public final JSONObject labels;

    @NotNull
    public final String pickleKey;

    @Nullable
    public final String token;

    @NotNull
    public final String userId;

    // Bit 8 keeps the current token, bit 0x20 keeps the current labels
    public static NotifyConfig copy(NotifyConfig notifyConfig, String token, JSONObject labels, int mask) {
        // With mask 0x28 both original values are kept, giving a copy equal to the source. With
        // mask 8 the token is kept but the labels argument is taken, even if it is null. userId,
        // deviceId, pickleKey and apiBaseUrl always come from the source.
        if ((mask & 8) != 0) {
            token = notifyConfig.token;
        }
        if ((mask & 0x20) != 0) {
            labels = notifyConfig.labels;
        }
        return new NotifyConfig(notifyConfig.userId, notifyConfig.deviceId, notifyConfig.pickleKey, token, notifyConfig.apiBaseUrl, labels);
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NotifyConfig)) {
            return false;
        }
        NotifyConfig otherConfig = (NotifyConfig) other;
        if (!Intrinsics.areEqual(this.userId, otherConfig.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceId, otherConfig.deviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pickleKey, otherConfig.pickleKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, otherConfig.token)) {
            return false;
        }
        return Intrinsics.areEqual(this.apiBaseUrl, otherConfig.apiBaseUrl) && Intrinsics.areEqual(this.labels, otherConfig.labels);
    }

    public int hashCode() {
        // token adds 0 when it is null. The other five fields are dereferenced directly, so they
        // must be non-null when this runs.
        return ((((this.userId.hashCode() * 31 + this.deviceId.hashCode()) * 31 + this.pickleKey.hashCode()) * 31 + (this.token == null ? 0 : this.token.hashCode())) * 31 + this.apiBaseUrl.hashCode()) * 31 + this.labels.hashCode();
    }

    @NotNull
    public String toString() {
        StringBuilder sbStartBuilder = new StringBuilder("Config(userId=").append(this.userId).append(", deviceId=").append(this.deviceId).append(", pickleKey=").append(this.pickleKey).append(", token=").append(this.token).append(", apiBaseUrl=");
        sbStartBuilder.append(this.apiBaseUrl);
        sbStartBuilder.append(", labels=");
        sbStartBuilder.append(this.labels);
        sbStartBuilder.append(")");
        return sbStartBuilder.toString();
    }

    /**
     * Fields are stored as given, with no checks or copies. labels is the caller's own object, so
     * changing it later also changes what this config holds.
     */
    public NotifyConfig(String userId, String deviceId, @NotNull String pickleKey, @Nullable String token, String apiBaseUrl, JSONObject labels) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.pickleKey = pickleKey;
        this.token = token;
        this.apiBaseUrl = apiBaseUrl;
        this.labels = labels;
    }

    @NotNull
    public final JSONObject toJson() throws JSONException {
        // A null token is written as JSONObject.NULL because putting plain null would remove the
        // key. The saved JSON therefore always has a token entry.
        return new JSONObject().put("userId", this.userId).put("deviceId", this.deviceId).put("pickleKey", this.pickleKey).put("token", this.token != null ? this.token : JSONObject.NULL).put("apiBaseUrl", this.apiBaseUrl).put("labels", this.labels);
    }
}
