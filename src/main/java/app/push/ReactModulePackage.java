/*
 * Supplies React Native with native modules and view managers for one library chosen by an integer
 * id. Both methods switch on the same id. Ids 0 to 6 each yield exactly one native module and no
 * view managers. Every other id yields the two video modules plus the ExoPlayer view manager. For
 * example, id 4 gives an empty view manager list and a single RNFSManager module.
 */
package app.push;

import E1.m_2;

import com.facebook.react.ReactPackage;
import com.RNAppleAuthentication.AppleAuthenticationAndroidModule;
import com.agontuk.RNFusedLocation.RNFusedLocationModule;
import com.brentvatne.exoplayer.ReactExoplayerViewManager;
import com.brentvatne.react.VideoDecoderInfoModule;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;
import com.learnium.RNDeviceInfo.RNDeviceModule;
import com.onesignal.rnonesignalandroid.RNOneSignal;
import com.openinstall.openinstallLibrary.OpeninstallModule;
import com.proyecto26.inappbrowser.RNInAppBrowserModule;
import com.rnfs.RNFSManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

// The id selects which library's modules and view managers this package provides.
public final class ReactModulePackage implements ReactPackage {
    /**
     * Fixed at construction. Any value outside 0 to 6, negative ones included, falls to the video
     * default in both methods.
     */
    public final int packageId;

    public ReactModulePackage(int packageId) {
        this.packageId = packageId;
    }

    @Override // com.facebook.react.ReactPackage
    public final List createViewManagers(ReactApplicationContext reactContext) {
        // The empty results differ in kind: id 0 returns a mutable ArrayList, id 4 a fixed-size
        // Arrays.asList, and the rest immutable lists. Callers therefore must not rely on adding
        // to them.
        switch (this.packageId) {
            case 0:
                return new ArrayList();
            case 1:
                return Collections.emptyList();
            case 2:
                return Collections.emptyList();
            case 3:
                return Collections.emptyList();
            case 4:
                return Arrays.asList(new ViewManager[0]);
            case 5:
                return Collections.emptyList();
            case 6:
                return Collections.emptyList();
            default:
                // A new m_2 is built from the context on each call and handed to the view
                // manager's constructor.
                m_2 factory = new m_2(reactContext);
                return CollectionsKt.listOf(new ReactExoplayerViewManager(factory));
        }
    }

    @Override // com.facebook.react.ReactPackage
    public final List createNativeModules(ReactApplicationContext reactContext) {
        // Each call constructs new module instances, so calling twice yields distinct objects.
        switch (this.packageId) {
            case 0:
                return Arrays.asList(new NativeModule[]{new RNOneSignal(reactContext)});
            case 1:
                ArrayList arrayList = new ArrayList();
                arrayList.add(new OpeninstallModule(reactContext));
                return arrayList;
            case 2:
                return Arrays.asList(new NativeModule[]{new RNInAppBrowserModule(reactContext)});
            case 3:
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(new AppleAuthenticationAndroidModule(reactContext));
                return arrayList2;
            case 4:
                ArrayList arrayList3 = new ArrayList();
                arrayList3.add(new RNFSManager(reactContext));
                return arrayList3;
            case 5:
                return Arrays.asList(new NativeModule[]{new RNFusedLocationModule(reactContext)});
            case 6:
                ArrayList arrayList4 = new ArrayList();
                arrayList4.add(new RNDeviceModule(reactContext));
                return arrayList4;
            default:
                // The default id gets two modules in this order: decoder info first, then the
                // video manager.
                return CollectionsKt.listOf(new ReactContextBaseJavaModule[]{new VideoDecoderInfoModule(reactContext),
                        new VideoManagerModule(reactContext)});
        }
    }
}
