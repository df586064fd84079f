package compat;

import android.content.Intent;

/** The typed Parcelable getter, which needs API 33. */
public final class ParcelableCompat {
    private ParcelableCompat() {
    }

    public static Object getParcelableData(Intent intent) {
        return intent.getParcelableExtra("data", Intent.class);
    }
}
