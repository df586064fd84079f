/*
 * Static one-line wrappers over platform APIs for number formatting, render effects, camcorder
 * profiles, expedited jobs and content-info builders. Each method forwards to a single platform
 * call with fixed or reordered arguments, and the class keeps no state.
 */
package app.compat;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.icu.text.DecimalFormat;
import android.media.CamcorderProfile;
import android.media.EncoderProfiles;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;

public abstract class AndroidApiCompat {
    public static void enableSignAlwaysShown(DecimalFormat decimalFormat) {
        decimalFormat.setSignAlwaysShown(true);
    }

    public static void disableSignAlwaysShown(DecimalFormat decimalFormat) {
        decimalFormat.setSignAlwaysShown(false);
    }

    /**
     * A zero offset leaves the content where it is, so the result is an effect that changes
     * nothing.
     */
    public static RenderEffect createIdentityRenderEffect() {
        return RenderEffect.createOffsetEffect(0.0f, 0.0f);
    }

    /**
     * DECAL treats pixels outside the source as transparent, so blurred edges fade out instead of
     * repeating or clamping edge pixels.
     */
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.DECAL);
    }

    public static RenderEffect createBlurEffectWithInput(float radiusX, float radiusY, RenderEffect inputEffect) {
        return RenderEffect.createBlurEffect(radiusX, radiusY, inputEffect, Shader.TileMode.DECAL);
    }

    /**
     * A zero offset wraps the input effect without moving it.
     */
    public static RenderEffect createOffsetEffectWithInput(RenderEffect inputEffect) {
        return RenderEffect.createOffsetEffect(0.0f, 0.0f, inputEffect);
    }

    /**
     * SRC_OVER draws input2 on top of input1.
     */
    public static RenderEffect createBlendModeEffect(RenderEffect input1, RenderEffect input2) {
        return RenderEffect.createBlendModeEffect(input1, input2, BlendMode.SRC_OVER);
    }

    /**
     * Passing null removes any effect set on the view.
     */
    public static void clearRenderEffect(View view) {
        view.setRenderEffect(null);
    }

    /**
     * The argument order is swapped: quality comes first here but second in the platform call.
     */
    public static EncoderProfiles getCamcorderProfiles(int quality, String cameraId) {
        return CamcorderProfile.getAll(cameraId, quality);
    }

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    /**
     * Replaces the builder's flags with the given value rather than adding to them.
     */
    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }
}
