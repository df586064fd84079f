/*
 * React Native package whose kind picks the native modules it registers. Kinds 0 to 7 each map to
 * one module, except kind 3, which maps to two. Any other value gives SendNoticeModule. No kind
 * supplies view managers.
 */
package app.upload;

import kotlin.collections.CollectionsKt;

import com.cyvelor.AppIconModule;
import com.cyvelor.AppearanceModule;
import com.cyvelor.BackgroundUploadModule;
import com.cyvelor.CallRingtoneModule;
import com.cyvelor.E2eeMediaModule;
import com.cyvelor.ExitDiagModule;
import com.cyvelor.LocalFileModule;
import com.cyvelor.ScreenShareModule;
import com.cyvelor.SendNoticeModule;
import com.cyvelor.VoipCallModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ReactPackageFactory implements ReactPackage {

    public final int kind;

    /**
     * kind is fixed at construction, so each package instance registers the modules of a single
     * kind.
     */
    public ReactPackageFactory(int kind) { this.kind = kind; }

    @Override
    public final List createNativeModules(ReactApplicationContext reactApplicationContext) {
        // A null context fails at once, for every kind, with an exception that names reactContext.
        Intrinsics.checkNotNullParameter(reactApplicationContext, "reactContext");
        switch (kind) {
            case 0: return CollectionsKt.listOf(new AppIconModule(reactApplicationContext));
            case 1: return CollectionsKt.listOf(new AppearanceModule(reactApplicationContext));
            case 2: return CollectionsKt.listOf(new BackgroundUploadModule(reactApplicationContext));
            // Kind 3 is the only kind that registers two modules from one package: the ringtone
            // module and the VoIP call module.
            case 3: return CollectionsKt.listOf(new ReactContextBaseJavaModule[]{new CallRingtoneModule(reactApplicationContext), new VoipCallModule(reactApplicationContext)});
            case 4: return CollectionsKt.listOf(new E2eeMediaModule(reactApplicationContext));
            case 5: return CollectionsKt.listOf(new ExitDiagModule(reactApplicationContext));
            case 6: return CollectionsKt.listOf(new LocalFileModule(reactApplicationContext));
            case 7: return CollectionsKt.listOf(new ScreenShareModule(reactApplicationContext));
            // Kind 8 and every other value, negative ones included, fall through to this module.
            default: return CollectionsKt.listOf(new SendNoticeModule(reactApplicationContext));
        }
    }

    @Override
    public final List createViewManagers(ReactApplicationContext reactApplicationContext) {
        switch (kind) {
            // Every branch returns an empty list, so kind makes no difference here.
            case 0: return CollectionsKt.emptyList();
            case 1: return CollectionsKt.emptyList();
            case 2: return CollectionsKt.emptyList();
            case 3: return CollectionsKt.emptyList();
            case 4: return CollectionsKt.emptyList();
            case 5: return CollectionsKt.emptyList();
            case 6: return CollectionsKt.emptyList();
            case 7: return CollectionsKt.emptyList();
            default: return CollectionsKt.emptyList();
        }
    }
}
