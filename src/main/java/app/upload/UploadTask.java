/*
 * Holds one upload's mutable state in memory, with its file split into UploadPart byte ranges that
 * each carry a done flag. Progress is derived from the parts rather than stored: doneBytes and
 * totalBytes sum end minus start over done or over all parts, and completedPartNumbers lists the
 * finished part numbers. copy makes a snapshot with new part objects and a new headers map, so
 * changing a copy's parts or headers leaves the original untouched.
 */
package app.upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import sa.j_2;

public final class UploadTask {
    public final String uploadId;
    public String localId;
    public String path;
    public String mode;
    public String meta;
    public final ArrayList parts;
    public Map headers;
    public String status;
    public String error;
    public long generation;
    public final long createdAt;
    public long updatedAt;
    public EncryptionInfo encrypt;

    public UploadTask(String uploadId, String localId, String path, String mode, String meta, ArrayList parts, Map headers, String status, String error, long generation, long createdAt, long updatedAt, EncryptionInfo encryptionInfo) {
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        Intrinsics.checkNotNullParameter(localId, "localId");
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(meta, "meta");
        Intrinsics.checkNotNullParameter(headers, "headers");
        this.uploadId = uploadId;
        this.localId = localId;
        this.path = path;
        this.mode = mode;
        this.meta = meta;
        this.parts = parts;
        this.headers = headers;
        this.status = status;
        this.error = error;
        this.generation = generation;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.encrypt = encryptionInfo;
    }

    /**
     * Each part is rebuilt field by field because UploadPart fields such as done are mutable, and
     * a shared part would let edits to a copy reach the original. encrypt is passed by reference,
     * so the copy and the original share one EncryptionInfo.
     */
    public final UploadTask copy() {
        String str = this.localId;
        String str2 = this.path;
        String str3 = this.mode;
        String str4 = this.meta;
        ArrayList<UploadPart> arrayList = this.parts;
        ArrayList arrayList2 = new ArrayList(j_2.h(arrayList));
        for (UploadPart uploadPart : arrayList) {
            arrayList2.add(new UploadPart(uploadPart.partNumber, uploadPart.url, uploadPart.start, uploadPart.end, uploadPart.done));
        }
        return new UploadTask(this.uploadId, str, str2, str3, str4, new ArrayList(arrayList2), new HashMap(this.headers), this.status, this.error, this.generation, this.createdAt, this.updatedAt, this.encrypt);
    }

    /**
     * Sums end - start over parts marked done: done parts 0–100 and 200–250 give 100 + 50 = 150,
     * and an empty list gives 0.
     */
    public final long doneBytes() {
        ArrayList arrayList = new ArrayList();
        for (UploadPart uploadPart : (ArrayList<UploadPart>) this.parts) {
            if (uploadPart.done) {
                arrayList.add(uploadPart);
            }
        }
        Iterator it = arrayList.iterator();
        long j = 0;
        while (it.hasNext()) {
            UploadPart uploadPart2 = (UploadPart) it.next();
            j += uploadPart2.end - uploadPart2.start;
        }
        return j;
    }

    /**
     * Same sum over every part regardless of done, so totalBytes() - doneBytes() is the number of
     * bytes left.
     */
    public final long totalBytes() {
        Iterator it = this.parts.iterator();
        long j = 0;
        while (it.hasNext()) {
            UploadPart uploadPart = (UploadPart) it.next();
            j += uploadPart.end - uploadPart.start;
        }
        return j;
    }

    /**
     * Returns the part numbers of done parts, sorted ascending: done parts numbered 3 then 1 give
     * [1, 3].
     */
    public final List completedPartNumbers() {
        ArrayList arrayList = new ArrayList();
        for (UploadPart uploadPart : (ArrayList<UploadPart>) this.parts) {
            if (uploadPart.done) {
                arrayList.add(uploadPart);
            }
        }
        ArrayList arrayList2 = new ArrayList(j_2.h(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(Integer.valueOf(((UploadPart) it.next()).partNumber));
        }
        return CollectionsKt.sorted(arrayList2);
    }
}
