// Stand-in for the device's media store (authority "media"), which Robolectric does not have. It
// holds a few image and video rows in an in-memory SQLite table, answers queries on the files,
// images and video uris (with selection, sort, limit and offset) and serves each item as a small
// real PNG. A run registers it for the authority "media", as a device would have it.
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                + " media_type INTEGER, mime_type TEXT, _display_name TEXT, _size INTEGER, width INTEGER,"
                + " height INTEGER, duration INTEGER, date_modified INTEGER, orientation INTEGER)");
        row(7, "b1", "Camera", 1, "image/png", "a.png", 8, 8, 0, 1700000300L, 0);
        row(8, "b1", "Camera", 1, "image/png", "b.png", 8, 8, 0, 1700000200L, 90);
        row(9, "b2", "Movies", 3, "video/mp4", "c.mp4", 640, 360, 4000, 1700000100L, 0);
        return true;
    }

    private void row(long id, String bucket, String bucketName, int mediaType, String mime, String name,
            int width, int height, long duration, long modified, int orientation) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", bucketName);
        v.put("media_type", mediaType);
        v.put("mime_type", mime);
        v.put("_display_name", name);
        v.put("_size", png(id).length);
        v.put("width", width);
        v.put("height", height);
        v.put("duration", duration);
        v.put("date_modified", modified);
        v.put("orientation", orientation);
        db.insert("files", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null) args = Bundle.EMPTY;
        String limit = null;
        if (args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT);
        }
        return builder(uri).query(db, projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    // external/file, external/images/media or external/video/media, each optionally with an id.
    private static SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        List<String> segments = uri.getPathSegments();
        String where = "1";
        if (segments.contains("images")) where = "media_type = 1";
        if (segments.contains("video")) where = "media_type = 3";
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) where += " AND _id = " + last;
        builder.appendWhere(where);
        return builder;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets image/png here, even the video row, whereas the device media store
        // answers with the item's own MIME type.
        return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) throw new FileNotFoundException(uri.toString());
        File file = new File(getContext().getCacheDir(), "media-store-" + last + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(Long.parseLong(last)));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // Any numeric id gets a PNG, even the video row or an id with no row, and the mode is
        // ignored, so the file is always read-only; the device media store fails for missing items
        // and serves the item's real content.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates all throw here, whereas the device media store accepts them
        // for the app's own items.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    // An 8x8 PNG of one colour that depends on the id.
    private static byte[] png(long id) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < 8; y++) {
                    z.write(0);
                    for (int x = 0; x < 8; x++) z.write(new byte[] {(byte) (id * 40), (byte) 120, (byte) 200});
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
