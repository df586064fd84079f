/*
 * Returns one of several values chosen by kind, each computed from the single argument cast to the
 * type that branch expects. Kind 3 assembles the app's React package list and creates the shared
 * ReactHost the first time it runs. It stores the host in ReactHostHolder, and every call returns
 * that stored host. The other kinds call a module helper, return the argument, finish a broadcast
 * or build a capture helper.
 */
package app.react.provider

import android.content.BroadcastReceiver
import android.content.Context
import app.capture.CaptureModuleHelper
import app.capture.CaptureModuleState
import app.errors.ExceptionHandler
import app.host.ReactHostHolder
import app.library.LibraryPackage
import app.main.AppPackage
import app.media.ReactHostFactory
import app.notify2.E2eeNotifyPackage
import app.push.ReactModulePackage
import app.registry.ModuleRegistry
import app.security.SecurityPackage
import app.upload.ReactPackageFactory
import app.webview.PackageFactory
import com.cyvelor.ChannelPackage
import com.cyvelor.LocalFileModule
import com.cyvelor.MainApplication
import com.cyvelor.SendNoticeModule
import com.cyvelor.VoipCallReceiver
import com.galdavio.GaldaVioModule
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.facebook.react.fabric.ComponentFactory
import com.facebook.react.modules.appearance.AppearanceModule
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.hermes.HermesInstance
import com.horcrux.svg.SvgPackage
import com.jalderix.nitro.iap.NitroIapPackage
import com.zalterio.camera.react.CameraPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.worklets.WorkletsPackage
import kotlin.jvm.functions.Function0

/**
 * A wrong argument type for the chosen kind fails with ClassCastException at the cast.
 */
class ReactProvider(val kind: Int, val arg: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> AppearanceModule.b(arg as AppearanceModule)
            // Kind 1 does no work and returns the argument itself, typed as a Class.
            1 -> arg as Class<*>
            2 -> LocalFileModule.shareListenerOf(arg as LocalFileModule)
            3 -> {
                val mainApplication: Context = arg as MainApplication
                val applicationContext: Context = mainApplication.applicationContext
                // The package list is rebuilt on every call, but only a newly created host uses
                // it, so changing packages after the first call has no effect.
                val arrayList: ArrayList<ReactPackage> = ArrayList<ReactPackage>(listOf<ReactPackage>(AppPackage(), ReactModulePackage(3), ModuleRegistry(), LibraryPackage(3), ReactModulePackage(1), PackageFactory(3), LibraryPackage(0), ReactModulePackage(6), ReactModulePackage(4), ReactModulePackage(5), SecurityPackage(), PackageFactory(1), NitroIapPackage(), ReactModulePackage(2), LibraryPackage(1), ReactModulePackage(0), PackageFactory(2), ReanimatedPackage(), LibraryPackage(2), SvgPackage(), ReactModulePackage(7), CameraPackage(), PackageFactory(0), WorkletsPackage()))
                // Packages added here come after the initial list, in the order they are added.
                arrayList.add(ChannelPackage())
                arrayList.add(ReactPackageFactory(6))
                arrayList.add(ReactPackageFactory(3))
                arrayList.add(ReactPackageFactory(8))
                arrayList.add(ReactPackageFactory(1))
                arrayList.add(ReactPackageFactory(7))
                arrayList.add(ReactPackageFactory(0))
                arrayList.add(ReactPackageFactory(2))
                arrayList.add(ReactPackageFactory(4))
                arrayList.add(ReactPackageFactory(5))
                arrayList.add(E2eeNotifyPackage())
                // The handler is created on every call but is only used by a new delegate.
                val exceptionHandler = ExceptionHandler(13)
                // The host is created once; later calls skip this block and return the host
                // already stored.
                if (ReactHostHolder.reactHost == null) {
                    // Loads the bundle from the APK assets, and the final true asks for
                    // synchronous loading.
                    val jSBundleLoader: JSBundleLoader = JSBundleLoader.createAssetLoader(applicationContext, "assets://" + "index.android.bundle", true)
                    val reactHostFactory: ReactHostFactory = ReactHostFactory(25)
                    val hermesInstance: HermesInstance = HermesInstance(HermesInstance.initHybrid(false))
                    // "index" is the JS main module path the host starts from.
                    val delegate: DefaultReactHostDelegate = DefaultReactHostDelegate("index", jSBundleLoader, arrayList, hermesInstance, exceptionHandler, reactHostFactory)
                    val componentFactory: ComponentFactory = ComponentFactory()
                    // Registers the default Fabric components into the factory before the host is
                    // built with it.
                    DefaultComponentsRegistry.register(componentFactory)
                    ReactHostHolder.reactHost = ReactHostImpl(applicationContext, delegate, componentFactory)
                }
                // The holder is non-null here, whether it was set just now or by an earlier call.
                ReactHostHolder.reactHost as ReactHost
            }
            4 -> SendNoticeModule.onOpenUrl(arg as SendNoticeModule)
            5 -> {
                val result: BroadcastReceiver.PendingResult = arg as BroadcastReceiver.PendingResult
                // Tells the system the asynchronous broadcast work is finished; after this the
                // receiver may be torn down.
                result.finish()
                Unit
            }
            6 -> GaldaVioModule.a(arg as GaldaVioModule)
            else -> CaptureModuleHelper(arg as CaptureModuleState)
        }
    }
}
