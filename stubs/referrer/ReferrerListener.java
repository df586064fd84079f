// Stand-in for react-native-device-info's install-referrer listener (not served), the handler of a Proxy of
// InstallReferrerStateListener: a successful setup keeps the referrer in the module's preferences.
package referrer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ReferrerListener implements InvocationHandler {
    private final int kind;
    private final InstallReferrerHelper helper;

    public ReferrerListener(int kind, InstallReferrerHelper helper) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "onInstallReferrerSetupFinished":
                Object client = helper.client;
                if ((Integer) args[0] == 0) {
                    // Looked up on the public types: the client's implementation class is not public.
                    Method getDetails = InstallReferrerHelper.clientClass.getMethod("getInstallReferrer");
                    Object details = getDetails.invoke(client);
                    Object referrer = getDetails.getReturnType().getMethod("getInstallReferrer").invoke(details);
                    helper.context.getSharedPreferences("react-native-device-info", 0).edit()
                            .putString("installReferrer", (String) referrer).apply();
                }
                InstallReferrerHelper.clientClass.getMethod("endConnection").invoke(client);
                return null;
            case "toString":
                return "ReferrerListener@" + Integer.toHexString(System.identityHashCode(proxy));
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                return null;
        }
    }
}
