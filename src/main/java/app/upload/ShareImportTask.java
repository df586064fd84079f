/*
 * Runs one share import as a task: each shared Uri is passed through MediaUtils.importLocalFile,
 * and the results go into a share map holding id, time, text, url and items. The map replaces
 * ShareIntentHandler.pendingShare while ShareIntentHandler.lock is held, and shareListener is
 * invoked afterwards. Only one pending share is kept, and the files of a share that gets replaced
 * are deleted.
 */
package app.upload;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.react.provider.ReactProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ShareImportTask implements Runnable {
    public final Context context;
    public final String mimeType;
    public final String sharedText;
    public final String sharedUrl;
    public final long timestamp;
    public final ArrayList uris;

    public ShareImportTask(ArrayList uris, Context context, String mimeType, String sharedText, String sharedUrl, long timestamp) {
        this.uris = uris;
        this.context = context;
        this.mimeType = mimeType;
        this.sharedText = sharedText;
        this.sharedUrl = sharedUrl;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ArrayList arrayList = this.uris;
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Uri uri = (Uri) it.next();
            try {
                Intrinsics.checkNotNull(context);
                String uri2 = uri.toString();
                Intrinsics.checkNotNullExpressionValue(uri2, "toString(...)");
                arrayList2.add(MediaUtils.importLocalFile(context, uri2, null, mimeType, false, "compressed"));
            } catch (Throwable th) {
                Log.w("BonbonShare", "import shared uri failed: " + uri, th);
            }
        }
        // Nothing is published when no item imported and both text and url are empty;
        // ShareIntentHandler never passes null for either.
        if (!arrayList2.isEmpty() || sharedText.length() != 0 || sharedUrl.length() != 0) {
            HashMap mapOf = MapsKt.hashMapOf(new Pair[]{new Pair("shareId", UUID.randomUUID().toString()), new Pair("createdAt", Double.valueOf(timestamp)), new Pair("text", sharedText), new Pair("url", sharedUrl), new Pair("items", arrayList2)});
            synchronized (ShareIntentHandler.lock) {
                HashMap hashMap = ShareIntentHandler.pendingShare;
                // An earlier pending share is overwritten here, so its item files are deleted
                // first.
                if (hashMap != null) {
                    ShareIntentHandler.deleteSharedFiles(hashMap);
                }
                ShareIntentHandler.pendingShare = mapOf;
            }
            // Invoked after the lock is released; the field is volatile and may be null.
            ReactProvider reactProvider = ShareIntentHandler.shareListener;
            if (reactProvider != null) {
                reactProvider.invoke();
            }
        }
    }
}
