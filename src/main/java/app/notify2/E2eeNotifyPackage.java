/*
 * Registers E2eeNotifyModule as React Native's native module and adds no view managers. Each call
 * to createNativeModules builds a new module bound to the context it is given.
 */
package app.notify2;

import com.cyvelor.e2ee.E2eeNotifyModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class E2eeNotifyPackage implements ReactPackage {
    @Override // com.facebook.react.ReactPackage
    public List createViewManagers(ReactApplicationContext reactContext) {
        return EmptyList.INSTANCE;
    }

    @Override // com.facebook.react.ReactPackage
    public List createNativeModules(ReactApplicationContext reactContext) {
        return CollectionsKt.listOf(new E2eeNotifyModule(reactContext));
    }
}
