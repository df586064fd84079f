/*
 * Holds the settings for starting a screen share as an immutable value: room and user identity,
 * the signature, audio and live flags, and the two notification texts. Equality, hashing and the
 * text form all cover the same eight fields in declaration order, so two instances built from
 * equal arguments compare and hash alike.
 */
package app.upload;

import common.ValueOutline;

import kotlin.jvm.internal.Intrinsics;

import outline.TextOutline;

public final class ScreenShareStartParams {
    public final int sdkAppId;
    public final String strRoomId;
    public final String userId;
    public final String userSig;
    public final boolean systemAudio;
    public final boolean live;
    public final String notificationText;
    public final String notificationStopText;

    /**
     * No argument is checked or copied; the strings are immutable, so the value cannot change
     * after construction.
     */
    public ScreenShareStartParams(int sdkAppId, String strRoomId, String userId, String userSig, boolean systemAudio, boolean live, String notificationText, String notificationStopText) {
        this.sdkAppId = sdkAppId;
        this.strRoomId = strRoomId;
        this.userId = userId;
        this.userSig = userSig;
        this.systemAudio = systemAudio;
        this.live = live;
        this.notificationText = notificationText;
        this.notificationStopText = notificationStopText;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in declaration order and the first difference returns false;
        // Intrinsics.areEqual treats two nulls as equal, so null strings never throw here.
        if (this == other) {
            return true;
        } else if (!(other instanceof ScreenShareStartParams)) {
            return false;
        } else {
            ScreenShareStartParams that = (ScreenShareStartParams)other;
            if (this.sdkAppId != that.sdkAppId) {
                return false;
            } else if (!Intrinsics.areEqual(this.strRoomId, that.strRoomId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.userId, that.userId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.userSig, that.userSig)) {
                return false;
            } else if (this.systemAudio != that.systemAudio) {
                return false;
            } else if (this.live != that.live) {
                return false;
            } else if (!Intrinsics.areEqual(this.notificationText, that.notificationText)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.notificationStopText, that.notificationStopText);
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.sdkAppId);
        int hash = TextOutline.mixHash(result * 31, 31, this.strRoomId);
        hash = TextOutline.mixHash(hash, 31, this.userId);
        hash = TextOutline.mixHash(hash, 31, this.userSig);
        hash = ValueOutline.mixHash(hash, 31, this.systemAudio);
        hash = ValueOutline.mixHash(hash, 31, this.live);
        String text = this.notificationText;
        // A null text adds 0; the sum is multiplied by 31 before the stop text is added, so with
        // both texts null the tail is hash * 31.
        hash = (hash + (text == null ? 0 : text.hashCode())) * 31;
        text = this.notificationStopText;
        return hash + (text == null ? 0 : text.hashCode());
    }

    @Override
    public final String toString() {
        return "StartParams(sdkAppId=" + this.sdkAppId + ", strRoomId=" + this.strRoomId + ", userId=" + this.userId + ", userSig=" + this.userSig + ", systemAudio=" + this.systemAudio + ", live=" + this.live + ", notificationText=" + this.notificationText + ", notificationStopText=" + this.notificationStopText + ")";
    }
}
