// Stand-in for react-native-device-info's install-referrer helper (not served): the Play install-referrer
// client classes, looked up by name, and the client and listener it connects.
package referrer;

import android.content.Context;

public class InstallReferrerHelper {
    public static final Class<?> clientClass = find("com.android.installreferrer.api.InstallReferrerClient");
    public static final Class<?> listenerClass = find("com.android.installreferrer.api.InstallReferrerStateListener");
    public final Context context;
    public Object client;
    public Object listener;

    public InstallReferrerHelper(Context context) {
        this.context = context;
    }

    private static Class<?> find(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
