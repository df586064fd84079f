package app.upload;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final int sortKey;

    public KeyComparator(int i) {
        this.sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // A sortKey of 0 compares UploadTask by createdAt; any other value compares UploadPart by
        // partNumber. Passing the other type throws ClassCastException.
        switch (this.sortKey) {
            case 0:
                UploadTask firstTask = (UploadTask) obj;
                UploadTask secondTask = (UploadTask) obj2;
                return ComparisonsKt.compareValues(firstTask.createdAt, secondTask.createdAt);
            default:
                UploadPart firstItem = (UploadPart) obj;
                UploadPart secondItem = (UploadPart) obj2;
                return ComparisonsKt.compareValues(firstItem.partNumber, secondItem.partNumber);
        }
    }
}
