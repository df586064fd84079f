// Stand-in for a third-party React Native module that the host registers and no registry here serves:
// it is created and named as the library does; the app calls none of its JS methods.
package com.brentvatne.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class VideoDecoderInfoModule extends ReactContextBaseJavaModule {
    public VideoDecoderInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VideoDecoderInfoModule";
    }
}
