/*
 * Collects static helpers for several app modules: exit diagnostics, a call ringtone notification
 * channel, the send-failure channel and notice state, parsing of an encryption spec, part uploads
 * by HTTP PUT, importing and describing picked files, MediaStore album and asset paging with
 * thumbnails, and the upload progress notification. The local-file helpers share private functions
 * (open, decodeScaled, assetOf, column, kindOf, extensionOf, mimeOfName), so imports, file info
 * and album pages resolve names, MIME types and kinds the same way. setupRingtoneChannel writes
 * channel_id and sound_uri to the call_ringtone preferences, and loadRingtone reads them back.
 */
package app.upload;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.cyvelor.R;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the app's modules.
 */
public final class MediaUtils {

    // ── small-modules: last-exit diagnostics (BonbonExitDiag) ──

    /**
     * The Java crash CrashDiagnosticsHandler stored, and on API 30+ the newest exit the system
     * recorded for this package (ANR, native crash, low-memory kill, ...). Absent parts are null.
     */
    public static JSONObject buildExitDiagnostics(Context ctx) throws JSONException {
        JSONObject result = new JSONObject();
        // Both keys are always written; JSONObject.NULL is used rather than null because
        // org.json's put drops a key whose value is null.
        Object lastCrash = JSONObject.NULL;
        String crash = ctx.getSharedPreferences("bonbon_exit_diag", Context.MODE_PRIVATE).getString("last_crash", null);
        if (crash != null) {
            try {
                lastCrash = new JSONObject(crash);
            } catch (JSONException e) {
                // An unreadable record counts as none.
            }
        }
        result.put("lastCrash", lastCrash);
        Object lastExit = JSONObject.NULL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // pid 0 matches any process of the package and maxNum 1 asks only for the most recent
            // exit record.
            List<ApplicationExitInfo> exits = ctx.getSystemService(ActivityManager.class)
                    .getHistoricalProcessExitReasons(ctx.getPackageName(), 0, 1);
            if (!exits.isEmpty()) {
                ApplicationExitInfo info = exits.get(0);
                lastExit = new JSONObject()
                        .put("reason", info.getReason())
                        .put("status", info.getStatus())
                        .put("importance", info.getImportance())
                        .put("timestamp", info.getTimestamp())
                        .put("description", info.getDescription() != null ? info.getDescription() : JSONObject.NULL)
                        .put("pss", info.getPss())
                        .put("rss", info.getRss());
            }
        }
        result.put("lastExit", lastExit);
        return result;
    }

    // ── end small-modules ──

    // ── voip: call ringtone channel (CallRingtone.applyChannel, incoming-call pushes) ──

    private static final String RINGTONE_PREFS = "call_ringtone";

    /**
     * Copies the sound file under filesDir/ringtones and creates the channel call_ringtone_<n>
     * that plays it. A channel's sound is fixed at creation, so a new sound needs a new number.
     * Returns the channel id.
     */
    public static Object setupRingtoneChannel(Context ctx, int channelId, File file) throws IOException {
        // Rejects a missing or empty file before anything is copied or any channel is touched.
        if (!file.isFile() || file.length() == 0L) {
            throw new FileNotFoundException(file.getPath());
        }
        String id = "call_ringtone_" + channelId;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(ctx.getFilesDir(), "ringtones");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The copy keeps the source extension when the dot is not the first character; for example
        // ring.mp3 with channelId 4 becomes ringtones/call_ringtone_4.mp3, while .hidden gets no
        // extension.
        File copy = new File(dir, id + (dot > 0 ? name.substring(dot) : ""));
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB blocks, overwriting any earlier copy for the same channel id.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // FileProvider throws IllegalArgumentException unless a provider with the authority
        // "<package>.ringtone" covers filesDir/ringtones.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".ringtone", copy);
        // The system plays channel sounds, so it must be able to read the file.
        ctx.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SharedPreferences prefs = ctx.getSharedPreferences(RINGTONE_PREFS, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            String previous = prefs.getString("channel_id", null);
            // Only a channel under a different id is deleted; reusing the same channelId
            // re-creates an existing channel, which keeps the sound it was created with.
            if (previous != null && !previous.equals(id)) {
                manager.deleteNotificationChannel(previous);
            }
            NotificationChannel channel = new NotificationChannel(id,
                ctx.getString(R.string.bonbon_notification_channel_incoming_call_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(uri, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
            NotificationChannels.enableVibration(channel);
            NotificationChannels.setLockscreenPublic(channel);
            manager.createNotificationChannel(channel);
        }
        // The preferences are written on every API level, so loadRingtone finds the id and uri
        // even below API 26.
        prefs.edit().putString("channel_id", id).putString("sound_uri", uri.toString()).apply();
        return id;
    }

    /** The ringtone channel stored by setupRingtoneChannel, or null when there is none. */
    public static NotificationTarget loadRingtone(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(RINGTONE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("channel_id", null);
        String sound = prefs.getString("sound_uri", null);
        // Both values are required; one without the other counts as no ringtone.
        if (id == null || sound == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel deleted since setup makes the stored values stale, so they are ignored.
            if (manager.getNotificationChannel(id) == null) {
                return null;
            }
        }
        return new NotificationTarget(id, Uri.parse(sound));
    }

    // ── end voip ──

    // ---- send notice (BonbonSendNotice, MainActivity's notice tap) ----

    /** Guards pendingNoticeUrl. */
    public static final Object LOCK = new Object();
    /** The URL of the last tapped send-failure notice that JS has not taken yet. */
    public static String pendingNoticeUrl;
    /** SendNoticeModule's open listener; whoever stores a new URL invokes it. */
    public static volatile Function0<Unit> noticeOpenListener;

    /** Creates channel "send_fail", or renames it; the user's importance is kept. Needs API 26. */
    public static void ensureNotificationChannel(Context ctx, NotificationManager nm, String name) {
        // A null or blank name falls back to the localized sending title.
        String label = name == null || name.isBlank() ? ctx.getString(R.string.notification_title_sending) : name;
        NotificationChannel existing = NotificationChannels.getSendFailChannel(nm);
        if (existing == null) {
            nm.createNotificationChannel(PlatformApi.createSendFailChannel(label));
        } else if (!label.equals(String.valueOf(existing.getName()))) {
            existing.setName(label);
            // Passing the fetched channel back to createNotificationChannel is how an existing
            // channel gets its new name.
            nm.createNotificationChannel(existing);
        }
    }

    // ---- end send notice ----

    // ── e2ee-media: the encrypt spec of a chunk-encrypted file ──

    /**
     * Reads {alg, key, noncePrefix, chunkSize, size} into a cipher; null for a null map or a spec
     * UploadCrypto.parseChunkSpec refuses. A key that is absent, null or of another type is null.
     */
    public static ChunkedFileCipher parseEncryptionSpec(ReadableMap encrypt) {
        if (encrypt == null) return null;
        // specString and specNumber read values by type; for example a chunkSize given as the
        // string "1024" yields null, and parseChunkSpec decides what a null field means.
        Map<String, Object> spec = encrypt.toHashMap();
        return UploadCrypto.parseChunkSpec(specString(spec, "alg"), specString(spec, "key"),
                specString(spec, "noncePrefix"), specNumber(spec, "chunkSize"), specNumber(spec, "size"));
    }

    private static String specString(Map<String, Object> spec, String key) {
        // Any value that is not a String, a number included, yields null.
        return spec.get(key) instanceof String value ? value : null;
    }

    private static Double specNumber(Map<String, Object> spec, String key) {
        return spec.get(key) instanceof Number value ? value.doubleValue() : null;
    }

    // ── end e2ee-media ──

    // ── local-files: uploads, imports, media store (BonbonLocalFile) ──

    private static final long THUMB_CACHE_LIMIT = 64L << 20;

    public static String uploadChunk(String url, File file, ChunkedFileCipher cipher, long chunkIndex,
            Set<HttpURLConnection> connections, Function0 cancelled, Function1 progress)
            throws HttpStatusException, IOException, CancelledException {
        // The cancel check runs before any connection opens, so a part cancelled in advance costs
        // no request.
        if ((Boolean) cancelled.invoke()) throw new CancelledException();
        // The request length is this chunk's encrypted size, fixed up front because the body is
        // streamed with a fixed length.
        long size = cipher.encryptedChunkSize(chunkIndex);
        HttpURLConnection conn = openPut(url, size);
        // The connection is kept in connections while it is live, so another thread holding the
        // set can disconnect it; the finally block removes it on every path.
        connections.add(conn);
        try {
            try (OutputStream out = conn.getOutputStream()) {
                // The part's progress ends at its plain length, as UploadSession.totalSize counts it.
                new DecryptToStream(cipher, file, chunkIndex, cancelled, progress, size - 16).invoke(out);
            }
            return readPutResponse(conn);
        } finally {
            connections.remove(conn);
        }
    }

    /**
     * Sends length bytes of file, starting at offset from, in a single PUT with the caller's
     * headers; cancelled and progress are handed to FileRangeCopier.
     */
    public static String uploadWholeFile(String url, File file, long from, long length, Map<String, String> headers,
            Set<HttpURLConnection> connections, Function0 cancelled, Function1 progress)
            throws HttpStatusException, IOException, CancelledException {
        if ((Boolean) cancelled.invoke()) throw new CancelledException();
        HttpURLConnection conn = openPut(url, length);
        // Headers must be set before getOutputStream connects, which is why they are applied here.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        connections.add(conn);
        try {
            try (OutputStream out = conn.getOutputStream()) {
                new FileRangeCopier(file, from, length, cancelled, progress).invoke(out);
            }
            return readPutResponse(conn);
        } finally {
            connections.remove(conn);
        }
    }

    private static HttpURLConnection openPut(String url, long length) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        // Fixed-length streaming sends the body without buffering it in memory; writing more or
        // fewer bytes than length makes the request fail.
        conn.setFixedLengthStreamingMode(length);
        // Allows 30 s to connect and 60 s per read.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        return conn;
    }

    private static String readPutResponse(HttpURLConnection conn) throws HttpStatusException, IOException {
        int code = conn.getResponseCode();
        // Any code outside 200..299 becomes an HttpStatusException that carries the code.
        if (code < 200 || code >= 300) throw new HttpStatusException(code);
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            // The body is read to its end and discarded; only the ETag header is kept, which is
            // null when the server sends none.
            while (in.read(buf) >= 0) { }
        }
        return conn.getHeaderField("ETag");
    }

    /**
     * Copies a content uri, file uri or absolute path into cacheDir/LocalFiles. Mode "compressed"
     * with isImage re-encodes the image as JPEG; every other case copies the bytes.
     */
    public static Map<String, Object> importLocalFile(Context ctx, String src, String name, String mime,
            boolean isImage, String mode) throws IOException {
        ContentResolver resolver = ctx.getContentResolver();
        // A leading '/' marks a plain path; anything else is parsed as a uri, such as a content or
        // file uri.
        Uri uri = src.startsWith("/") ? Uri.fromFile(new File(src)) : Uri.parse(src);
        boolean content = "content".equals(uri.getScheme());
        // Non-content uris are read as files; when the uri has no path, the raw src string serves
        // as the path.
        File source = content ? null : new File(uri.getPath() == null ? src : uri.getPath());
        if (source != null && !source.isFile()) throw new IOException("source not found");
        // The name comes from the caller, then from the provider's display name for content uris,
        // then from the uri's last segment.
        String display = isBlank(name) ? null : name;
        if (display == null && content) display = queryString(resolver, uri, OpenableColumns.DISPLAY_NAME);
        if (display == null) display = uri.getLastPathSegment();
        String type = isBlank(mime) || mime.contains("*") ? null : mime;
        if (type == null && content) type = resolver.getType(uri);
        if (type == null) type = mimeOfName(display);
        if (type == null) type = "application/octet-stream";
        // Only compressed mode with isImage decodes, with the longest side capped at 2560 px; an
        // image that does not decode falls back to a byte copy.
        Bitmap bitmap = "compressed".equals(mode) && isImage ? decodeScaled(resolver, uri, source, 2560) : null;
        if (bitmap != null) type = "image/jpeg";
        // The extension is jpg for a re-encoded image, otherwise the display name's extension,
        // then one derived from the MIME type, then bin.
        String ext = bitmap != null ? "jpg" : extensionOf(display);
        if (ext == null) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) ext = "bin";
        // A random UUID names the copy, so repeated imports of the same source do not overwrite
        // each other.
        String localId = UUID.randomUUID().toString();
        File dir = new File(ctx.getCacheDir(), "LocalFiles");
        dir.mkdirs();
        File target = new File(dir, localId + "." + ext);
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap != null) {
                // Encodes as JPEG at quality 85 and recycles the bitmap right away, after which it
                // must not be used.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                bitmap.recycle();
            } else {
                try (InputStream in = open(resolver, uri, source)) {
                    byte[] buf = new byte[65536];
                    // Copies to the end of the stream in 64 KiB blocks.
                    for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A partly written target is deleted before the error is rethrown, so no half-written
            // file stays in LocalFiles.
            target.delete();
            throw e;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("localId", localId);
        map.put("path", target.getAbsolutePath());
        map.put("name", display == null ? target.getName() : display);
        map.put("mime", type);
        // size is the length of the written copy, which for a re-encoded image differs from the
        // source.
        map.put("size", target.length());
        map.put("type", kindOf(type));
        return map;
    }

    /**
     * Describes a picked uri without copying it. A uri with no row and no readable stream throws.
     */
    public static Map<String, Object> getFileInfo(Context ctx, Uri uri) throws IOException {
        ContentResolver resolver = ctx.getContentResolver();
        Map<String, Object> map = null;
        // A RuntimeException from the query, such as a SecurityException, is swallowed and treated
        // as no row.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) map = assetOf(c, uri);
        } catch (RuntimeException ignored) {
        }
        if (map == null) {
            // Without a row, the uri counts as existing only if a stream opens; every failure here
            // becomes FileNotFoundException.
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null) throw new FileNotFoundException("source not found");
            } catch (IOException | RuntimeException e) {
                throw new FileNotFoundException("source not found");
            }
            // With a null cursor, assetOf gives the last path segment as the name, size -1 and
            // zero dimensions.
            map = assetOf(null, uri);
        }
        // A MIME type missing from the row is filled from the resolver, then from the name's
        // extension, and type is recomputed from the result.
        if (map.get("mime") == null) {
            String type = resolver.getType(uri);
            if (type == null) type = mimeOfName((String) map.get("name"));
            map.put("mime", type == null ? "application/octet-stream" : type);
            map.put("type", kindOf((String) map.get("mime")));
        }
        return map;
    }

    /**
     * Removes unfinished thumbnails, then the oldest ones until the cache is under its limit.
     */
    public static void trimThumbnailCache(Context ctx) {
        File[] files = new File(ctx.getCacheDir(), "picker_thumbs").listFiles();
        // listFiles returns null when the directory is missing or unreadable, leaving nothing to
        // trim.
        if (files == null) return;
        List<File> kept = new ArrayList<>();
        long total = 0;
        for (File f : files) {
            // .tmp files are deleted and do not count toward the total.
            if (f.getName().endsWith(".tmp")) {
                f.delete();
            } else {
                kept.add(f);
                total += f.length();
            }
        }
        // Sorts oldest lastModified first, so the least recently written thumbnails are deleted
        // first.
        kept.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Deletes until the total falls below 64 MiB (64 << 20 bytes); for example, 70 MiB with a
        // 10 MiB oldest file stops after that file, at 60 MiB.
        for (int i = 0; i < kept.size() && total >= THUMB_CACHE_LIMIT; i++) {
            total -= kept.get(i).length();
            kept.get(i).delete();
        }
    }

    public static List<Map<String, Object>> getAlbums(Context ctx, MediaTypes types) {
        String[] projection = {"_id", "bucket_id", "bucket_display_name", "media_type", "date_modified"};
        String[] args = typeArgs(types);
        // LinkedHashMap keeps albums in the order of their newest item, so the list is ordered by
        // most recent change; a null cursor leaves it empty.
        Map<String, Map<String, Object>> albums = new LinkedHashMap<>();
        try (Cursor c = ctx.getContentResolver().query(mediaContentUri(), projection, typeSelection(args), args,
                "date_modified DESC")) {
            while (c != null && c.moveToNext()) {
                String bucket = c.getString(c.getColumnIndexOrThrow("bucket_id"));
                Map<String, Object> album = albums.get(bucket);
                if (album == null) {
                    album = new HashMap<>();
                    album.put("id", bucket);
                    album.put("name", c.getString(c.getColumnIndexOrThrow("bucket_display_name")));
                    album.put("count", 0);
                    // Rows come newest first, so the first row of a bucket is its cover.
                    album.put("coverUri", assetUri(c.getLong(c.getColumnIndexOrThrow("_id")),
                            c.getInt(c.getColumnIndexOrThrow("media_type"))).toString());
                    albums.put(bucket, album);
                }
                // Every row, the first one included, adds one to its bucket's count.
                album.put("count", (Integer) album.get("count") + 1);
            }
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * One page of an album's assets, newest first; an empty album id means every bucket.
     */
    public static Map<String, Object> getAlbumAssets(Context ctx, String albumId, MediaTypes types, int offset, int limit) {
        String[] projection = {"_id", "media_type", "mime_type", "_display_name", "_size", "width", "height",
                "duration", "date_modified"};
        // A mutable list lets the bucket id be appended after the type arguments, matching the
        // order of the ? placeholders; the selection is built from the type arguments alone.
        List<String> args = new ArrayList<>(Arrays.asList(typeArgs(types)));
        String selection = typeSelection(args.toArray(new String[0]));
        if (!isBlank(albumId)) {
            selection += " AND bucket_id = ?";
            args.add(albumId);
        }
        Bundle query = new Bundle();
        query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args.toArray(new String[0]));
        // _id as the second key makes the order total, so offset paging neither skips nor repeats
        // items that share a date_modified.
        query.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_modified DESC, _id DESC");
        // One row more than the page tells whether another page follows.
        query.putInt(ContentResolver.QUERY_ARG_LIMIT, limit + 1);
        query.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        List<Map<String, Object>> assets = new ArrayList<>();
        boolean hasMore = false;
        try (Cursor c = NotificationChannels.query(ctx.getContentResolver(), mediaContentUri(), projection, query)) {
            while (c != null && c.moveToNext()) {
                // The extra row is not added; reaching it only sets hasMore. For example, limit 20
                // with 21 rows returned gives 20 assets and hasMore true, while 20 rows give
                // hasMore false.
                if (assets.size() == limit) {
                    hasMore = true;
                    break;
                }
                Uri uri = assetUri(c.getLong(c.getColumnIndexOrThrow("_id")), c.getInt(c.getColumnIndexOrThrow("media_type")));
                assets.add(assetOf(c, uri));
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("assets", assets);
        page.put("hasMore", hasMore);
        return page;
    }

    /**
     * The external volume's Files table holds images and videos together, so one query covers
     * both, filtered by media_type.
     */
    public static Uri mediaContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * A square thumbnail of about px, upright; null when nothing decodes.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap loadThumbnail(ContentResolver resolver, Uri uri, long id, boolean isVideo, int px, int orientation) {
        try {
            // API 29+ uses the platform loader; older versions fetch the MINI_KIND thumbnail by
            // media id and rotate it by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The platform applies the orientation itself.
                return ServiceHelpers.loadThumbnail(resolver, uri, new Size(px, px));
            }
            Bitmap bitmap = isVideo
                    ? MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null)
                    : MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
            // A null legacy thumbnail falls through to decoding the uri itself.
            if (bitmap != null) return rotate(bitmap, orientation);
        } catch (Throwable ignored) {
        }
        // Reached after the platform or legacy path returned null or threw (any Throwable,
        // out-of-memory included); decodes the full stream scaled to px on its longest side.
        try {
            Bitmap bitmap = decodeScaled(resolver, uri, null, px);
            return bitmap == null ? null : rotate(bitmap, orientation);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A file source is read directly; otherwise the resolver opens the uri, and a null stream
     * becomes an IOException.
     */
    private static InputStream open(ContentResolver resolver, Uri uri, File source) throws IOException {
        if (source != null) return new FileInputStream(source);
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("open input failed");
        return in;
    }

    // Decodes with a power-of-two sample size, then scales so the longest side is at most max.
    private static Bitmap decodeScaled(ContentResolver resolver, Uri uri, File source, int max) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri, source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Non-positive bounds mean the stream did not decode as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side is still at least max; for example 6000 px
        // with max 2560 gives 3000 ≥ 2560, so 2, then 1500 < 2560 stops, decoding at about 3000
        // px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        // A second stream is opened because the bounds pass consumed the first.
        try (InputStream in = open(resolver, uri, source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) return null;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= max) return bitmap;
        // Scales exactly for the remainder; for example a 3000x2000 bitmap with max 2560 gets
        // scale 0.853 and becomes 2560x1707, and Math.max keeps very thin sides at 1 px or more.
        float scale = (float) max / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the same bitmap, which then must not be recycled.
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        // Multiples of 360, including 0 and -360, need no rotation and return the input unchanged.
        if (orientation % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the input itself, which then must not be recycled.
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    /**
     * Reads whichever columns the cursor has, by text; a null cursor or an absent or null column
     * gives defaults: the last path segment as name, null mime, size -1, and 0 for width, height
     * and duration.
     */
    private static Map<String, Object> assetOf(Cursor c, Uri uri) {
        Map<String, Object> map = new HashMap<>();
        String name = c == null ? null : column(c, OpenableColumns.DISPLAY_NAME);
        String mime = c == null ? null : column(c, MediaStore.MediaColumns.MIME_TYPE);
        String size = c == null ? null : column(c, OpenableColumns.SIZE);
        String width = c == null ? null : column(c, MediaStore.MediaColumns.WIDTH);
        String height = c == null ? null : column(c, MediaStore.MediaColumns.HEIGHT);
        String duration = c == null ? null : column(c, MediaStore.MediaColumns.DURATION);
        map.put("uri", uri.toString());
        map.put("name", name != null ? name : uri.getLastPathSegment());
        map.put("mime", mime);
        map.put("size", size == null ? -1L : Long.parseLong(size));
        map.put("type", kindOf(mime));
        map.put("width", width == null ? 0 : Integer.parseInt(width));
        map.put("height", height == null ? 0 : Integer.parseInt(height));
        map.put("duration", duration == null ? 0L : Long.parseLong(duration));
        return map;
    }

    private static String column(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        // getColumnIndex gives -1 for an absent column, so a projection without the column yields
        // null rather than throwing.
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static String queryString(ContentResolver resolver, Uri uri, String name) {
        // Projects only the requested column; a provider that throws yields null.
        try (Cursor c = resolver.query(uri, new String[] {name}, null, null, null)) {
            return c != null && c.moveToFirst() ? column(c, name) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Video ids go to the video collection; every other media type, images included, goes to the
     * image collection.
     */
    private static Uri assetUri(long id, int mediaType) {
        Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }

    private static String[] typeArgs(MediaTypes types) {
        // Only images or only videos give one argument; both flags, or neither, give both values.
        if (types.image && !types.video) return new String[] {"1"};
        if (types.video && !types.image) return new String[] {"3"};
        return new String[] {"1", "3"};
    }

    private static String typeSelection(String[] args) {
        // The number of placeholders must match the length of the typeArgs array.
        return args.length == 1 ? "media_type IN (?)" : "media_type IN (?,?)";
    }

    private static String extensionOf(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // A name without a dot, or ending in one, has no extension; the result is lower-cased, for
        // example Photo.JPG gives jpg.
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase();
    }

    private static String mimeOfName(String name) {
        String ext = extensionOf(name);
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    private static String kindOf(String mime) {
        if (mime == null) return "file";
        // Only the image/ and video/ prefixes count; anything else, null included, is file.
        return mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video" : "file";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ── end local-files ──

    // ── background-upload: upload notification, encryption spec ──

    /**
     * The upload notification: title, text and channel name come from prefs bonbon_bg_upload
     * (written by BackgroundUploadModule.start). A negative percent shows an indeterminate bar.
     */
    public static Notification buildUploadNotification(int percent, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("bonbon_bg_upload", Context.MODE_PRIVATE);
        // Missing preferences read as empty strings; an empty or blank title and channel name then
        // fall back to the localized sending title.
        String title = prefs.getString("title", "");
        String text = prefs.getString("text", "");
        String channel = prefs.getString("channel", "");
        String fallback = ctx.getString(R.string.notification_title_sending);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating an existing channel again only updates its name.
            nm.createNotificationChannel(NotificationChannels.createBgUploadChannel(channel.trim().isEmpty() ? fallback : channel));
            builder = NotificationChannels.bgUploadBuilder(ctx);
        } else {
            // Below API 26 there are no channels, so low priority is set on the builder instead.
            builder = new Notification.Builder(ctx).setPriority(Notification.PRIORITY_LOW);
        }
        // setOnlyAlertOnce lets repeated progress updates refresh the notification without sound
        // or vibration; the bar has a maximum of 100, and negative values are clamped to 0.
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title.trim().isEmpty() ? fallback : title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setProgress(100, Math.max(percent, 0), percent < 0);
        // Empty text adds no content line; unlike the title, text is not trimmed and has no
        // fallback.
        if (!text.isEmpty()) {
            builder.setContentText(text);
        }
        return builder.build();
    }

    // ── end background-upload ──
}
