package app.intent;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The typed extra getters need API 33; callers check the version.
 */
public final class IntentExtras {

    public static ArrayList<Uri> getStreamList(Intent intent) {
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
    }

    public static Uri getStream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
