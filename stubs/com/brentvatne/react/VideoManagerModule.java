// Stand-in for a third-party React Native module that the host registers and no registry here serves:
// it is created and named as the library does; the app calls none of its JS methods. notifyResult runs a
// callback on a player view.
package com.brentvatne.react;

import android.view.View;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.UiThreadUtil;
import java.util.HashMap;
import java.util.Map;
import kotlin.jvm.functions.Function1;

public class VideoManagerModule extends ReactContextBaseJavaModule {
    public VideoManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VideoManager";
    }

    // dispatch-kinds: the player views by React tag (react-native-video resolves them through the UIManager).
    public final Map<Integer, View> views = new HashMap<>();

    /** Runs cb on the UI thread with the player view of reactTag, or null if there is none. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void notifyResult(VideoManagerModule m, int reactTag, Function1 cb) {
        UiThreadUtil.runOnUiThread(() -> cb.invoke(m.views.get(reactTag)));
    }
}
