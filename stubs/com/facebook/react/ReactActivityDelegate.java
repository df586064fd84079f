// Stand-in for React Native's ReactActivityDelegate. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Forwards an activity's lifecycle to the React host. */
public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    public ReactHost getReactHost() {
        if (activity instanceof ReactActivity reactActivity) {
            return reactActivity.getReactHost();
        }
        return ((ReactApplication) activity.getApplication()).getReactHost();
    }

    public void onCreate(Bundle savedInstanceState) {
        getReactHost().start();
    }

    public void onResume() {
        getReactHost().onHostResume(activity);
    }

    public void onPause() {
        getReactHost().onHostPause(activity);
    }

    public void onDestroy() {
        getReactHost().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactHost().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        getReactHost().onNewIntent(intent);
    }
}
