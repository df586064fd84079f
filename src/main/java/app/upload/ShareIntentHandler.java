/*
 * Turns Android SEND and SEND_MULTIPLE intents into share imports. handleShareIntent marks the
 * intent as handled and collects stream or ClipData Uris. It keeps content Uris and file Uris
 * outside the app's data dirs, trims the text and subject, splits out a single URL, and hands the
 * result to ShareImportTask on a single-thread executor. That task stores its map in pendingShare
 * under lock and calls shareListener; deleteSharedFiles removes the files listed in such a map.
 */
package app.upload;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.intent.IntentExtras;
import app.react.provider.ReactProvider;

import com.cyvelor.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public abstract class ShareIntentHandler {
    /**
     * A single thread, so imports run one at a time in submission order.
     */
    public static final ExecutorService executor;
    /**
     * Guards pendingShare, which ShareImportTask replaces while holding it.
     */
    public static final Object lock;
    public static final Regex pattern;
    public static HashMap pendingShare;
    public static volatile ReactProvider shareListener;

    static {
        Pattern compile = Pattern.compile("https?://[^\\s]+", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        pattern = new Regex(compile);
        executor = Executors.newSingleThreadExecutor();
        lock = new Object();
    }

    /**
     * Expects "items" to be a List of maps, each with a String "path"; a missing list or path is
     * skipped, a non-Map element throws ClassCastException, and a failed delete is ignored.
     */
    public static void deleteSharedFiles(Map map) {
        Object obj = map.get("items");
        List list = obj instanceof List ? (List) obj : null;
        if (list == null) {
            return;
        }
        for (Map map2 : (Iterable<Map>) list) {
            Object obj2 = map2.get("path");
            String s = obj2 instanceof String ? (String) obj2 : null;
            if (s != null) {
                new File(s).delete();
            }
        }
    }

    /**
     * Returns true when the path, canonicalized to resolve ".." and symlinks, equals or lies below
     * the app's data dir or its device-protected data dir. A null path or an IOException also
     * returns true, so the caller drops the Uri. The separator added before startsWith keeps
     * "/data/app2" from counting as inside "/data/app".
     */
    private static boolean isInAppDataDir(Context context, Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return true;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            List<String> dirs = new ArrayList<>();
            dirs.add(context.getApplicationInfo().dataDir);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dirs.add(context.getApplicationInfo().deviceProtectedDataDir);
            }
            for (String dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String base = new File(dir).getCanonicalPath();
                if (canonical.equals(base) || canonical.startsWith(base + File.separator)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    public static void handleShareIntent(MainActivity mainActivity, Intent intent) {
        if (intent == null) {
            return;
        }
        // The flag set below stops the same Intent object from being imported twice if it is
        // handled again.
        if (intent.getBooleanExtra("com.cyvelor.SHARE_HANDLED", false)) {
            return;
        }
        String action = intent.getAction();
        if (Intrinsics.areEqual(action, "android.intent.action.SEND") || Intrinsics.areEqual(action, "android.intent.action.SEND_MULTIPLE")) {
            intent.putExtra("com.cyvelor.SHARE_HANDLED", true);
            boolean isMultiple = Intrinsics.areEqual(action, "android.intent.action.SEND_MULTIPLE");
            // Removes duplicate Uris while keeping their order.
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            if (isMultiple) {
                // From Android 13 the typed getters in IntentExtras are used; older versions read
                // the untyped extras.
                ArrayList streams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? IntentExtras.getStreamList(intent) : intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                if (streams != null) {
                    linkedHashSet.addAll(streams);
                }
            } else {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? IntentExtras.getStream(intent) : (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                if (uri != null) {
                    linkedHashSet.add(uri);
                }
            }
            // ClipData is read only when EXTRA_STREAM gave no Uri.
            if (linkedHashSet.isEmpty()) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        Uri uri2 = clipData.getItemAt(i).getUri();
                        if (uri2 != null) {
                            linkedHashSet.add(uri2);
                        }
                    }
                }
            }
            ArrayList uris = new ArrayList();
            // Only content Uris, and file Uris outside the app data dirs, are imported; other
            // schemes are dropped.
            for (Object obj : linkedHashSet) {
                if (Intrinsics.areEqual(((Uri) obj).getScheme(), "content")) {
                    uris.add(obj);
                } else if (Intrinsics.areEqual(((Uri) obj).getScheme(), "file") && !isInAppDataDir(mainActivity, (Uri) obj)) {
                    uris.add(obj);
                }
            }
            CharSequence textExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
            // Missing text or subject becomes an empty string.
            String sharedText = textExtra != null ? StringsKt.trim(textExtra.toString()).toString() : null;
            if (sharedText == null) {
                sharedText = "";
            }
            CharSequence subjectExtra = intent.getCharSequenceExtra("android.intent.extra.SUBJECT");
            String subject = subjectExtra != null ? StringsKt.trim(subjectExtra.toString()).toString() : null;
            if (subject == null) {
                subject = "";
            }
            String type = intent.getType();
            long currentTimeMillis = System.currentTimeMillis();
            Context applicationContext = mainActivity.getApplicationContext();
            Regex urlPattern = pattern;
            urlPattern.getClass();
            if (sharedText.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + sharedText.length());
            }
            // Collects the URL matches found in the shared text.
            List urls = SequencesKt.toList(SequencesKt.map(urlPattern.findAll(sharedText, 0), (MatchResult m) -> m.getValue()));
            String url;
            if (urls.size() == 1) {
                url = (String) urls.get(0);
                String remaining = StringsKt.trim(StringsKt.replace(sharedText, url, "", false)).toString();
                sharedText = remaining.length() != 0 ? remaining : subject;
            } else {
                // With no URL or several, url stays empty and the text is kept; empty text takes
                // the subject only when no files are shared.
                if (sharedText.length() == 0) {
                    sharedText = uris.isEmpty() ? subject : "";
                }
                url = "";
            }
            // The task gets the application context, not the activity.
            executor.execute(new ShareImportTask(uris, applicationContext, type, sharedText, url, currentTimeMillis));
        }
    }
}
