/*
 * Switches the launcher icon by enabling one activity alias per key and disabling the rest, and
 * reads back which key is active. The keys are "default" followed by the alias names.
 * installedKeys narrows the aliases to those the package declares. applyIcon and currentKey share
 * one rule: "default" counts as enabled while its component is in its manifest default state, and
 * any other alias counts only when explicitly enabled. savePendingKey stores or clears one key in
 * private preferences.
 */
package app.upload;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AppIconManager {
    public static final List<String> aliasKeys = CollectionsKt.listOf(new String[]{"vip_im", "social", "vip", "christmas", "winter", "cny", "valentine", "summer", "autumn"});
    /**
     * "default" comes first, so it is the first of the ten keys that currentKey checks.
     */
    public static final ArrayList<String> allKeys = (ArrayList<String>) CollectionsKt.plus(CollectionsKt.listOf("default"), aliasKeys);
    public static boolean callbacksRegistered = false;
    public static int version = 0;

    public static void applyIcon(com.cyvelor.MainApplication mainApplication, String key) {
        android.content.pm.PackageManager packageManager = mainApplication.getPackageManager();
        // A key that is neither "default" nor a declared alias is ignored and nothing changes.
        if (key.equals("default") || installedKeys(mainApplication).contains(key)) {
            // The new alias is enabled before any other is disabled, so at least one stays enabled
            // throughout; DONT_KILL_APP keeps the process running.
            if (packageManager.getComponentEnabledSetting(aliasComponent(mainApplication, key)) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                packageManager.setComponentEnabledSetting(aliasComponent(mainApplication, key), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            Iterator it = allKeys.iterator();
            while (it.hasNext()) {
                String other = (String) it.next();
                if (!Intrinsics.areEqual(other, key)) {
                    ComponentName componentName = aliasComponent(mainApplication, other);
                    if (Intrinsics.areEqual(other, "default") || installedKeys(mainApplication).contains(other)) {
                        int componentEnabledSetting = mainApplication.getPackageManager().getComponentEnabledSetting(aliasComponent(mainApplication, other));
                        // Keys that are not effectively enabled are skipped: the default state
                        // counts as enabled only for "default", and other keys count only when set
                        // to enabled.
                        if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? !Intrinsics.areEqual(other, "default") : componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            continue;
                        } else {
                            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                    }
                }
            }
        }
    }

    public static ArrayList<String> installedKeys(android.content.ContextWrapper contextWrapper) {
        android.content.pm.PackageManager packageManager = contextWrapper.getPackageManager();
        ArrayList<String> arrayList = new ArrayList<>();
        for (String key : aliasKeys) {
            try {
                // MATCH_DISABLED_COMPONENTS finds disabled aliases too; NameNotFoundException
                // means the alias is not declared, so it is left out.
                packageManager.getActivityInfo(aliasComponent(contextWrapper, key), PackageManager.MATCH_DISABLED_COMPONENTS);
                arrayList.add(key);
            } catch (android.content.pm.PackageManager.NameNotFoundException unused) {
            }
        }
        return arrayList;
    }

    public static ComponentName aliasComponent(android.content.ContextWrapper contextWrapper, String key) {
        // Example: key "winter" gives a component whose class name ends in AppIconAlias_winter.
        return new ComponentName(contextWrapper, "com.cyvelor.AppIconAlias_" + key);
    }

    public static String currentKey(com.facebook.react.bridge.ReactApplicationContext reactApplicationContext) {
        String found = null;
        boolean enabled;
        try {
            Iterator it = allKeys.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    String key = (String) next;
                    int componentEnabledSetting = reactApplicationContext.getPackageManager().getComponentEnabledSetting(aliasComponent(reactApplicationContext, key));
                    // This is the same rule as applyIcon. Because "default" is checked first, it
                    // wins whenever it is enabled, even if another alias is also enabled.
                    if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        enabled = Intrinsics.areEqual(key, "default");
                    } else {
                        enabled = componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    }
                    if (enabled) {
                        found = key;
                        break;
                    }
                } else {
                    break;
                }
            }
            // Example: if "default" is explicitly disabled and "winter" is enabled, the result is
            // "winter"; if nothing is enabled, the result falls back to "default".
            return found != null ? found : "default";
        } catch (Throwable th) {
            // Any failure during the query is logged and reported as "default" rather than thrown.
            android.util.Log.w("CyveLorIcon", "currentKey failed", th);
            return "default";
        }
    }

    public static void savePendingKey(android.content.ContextWrapper contextWrapper, String key) {
        android.content.SharedPreferences.Editor edit = contextWrapper.getSharedPreferences("bonbon_app_icon", android.content.Context.MODE_PRIVATE).edit();
        // A null key removes the stored value instead of storing null.
        if (key == null) {
            edit.remove("pending_key");
        } else {
            edit.putString("pending_key", key);
        }
        // commit writes synchronously, so the value is saved by the time this returns.
        edit.commit();
    }
}
