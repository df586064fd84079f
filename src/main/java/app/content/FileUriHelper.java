/*
 * Converts a File into a content Uri through androidx FileProvider under the caller's provider
 * authority.
 */
package app.content;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUriHelper {

    public static Uri getUriForFile(Context context, File file, String authority) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
