// Stand-in for React Native's ReactActivity. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Activity that hosts React Native and forwards its lifecycle to the host through a
 * {@link ReactActivityDelegate}. Real React Native extends AppCompatActivity; no project code
 * uses AppCompat API, so the plain platform Activity is the base here.
 */
public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    /** The JS component this activity shows; null unless a subclass names one. */
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    public ReactHost getReactHost() {
        return ((ReactApplication) getApplication()).getReactHost();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate(savedInstanceState);
        // Placeholder root view: no JS surface is rendered.
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        delegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }
}
