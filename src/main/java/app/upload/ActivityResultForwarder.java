/*
 * Passes each activity result straight to the SaveTextFileModule given at construction, handing on
 * the request code, result code and intent unchanged and dropping the activity argument. New
 * intents are ignored, so only results reach the module.
 */
package app.upload;

import android.app.Activity;
import android.content.Intent;

import com.cyvelor.SaveTextFileModule;
import com.facebook.react.bridge.ActivityEventListener;

public final class ActivityResultForwarder implements ActivityEventListener {

    public final SaveTextFileModule module;

    public ActivityResultForwarder(SaveTextFileModule module) {
        this.module = module;
    }

    @Override
    public final void onActivityResult(
            Activity activity,
            int requestCode,
            int resultCode,
            Intent intent
    ) {
        module.handleResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }
}
