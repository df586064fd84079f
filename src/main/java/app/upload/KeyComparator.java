package app.upload;

import X6.v3_2;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final int sortKey;

    public KeyComparator(int i) {
        this.sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // A sortKey of 0 compares UploadTask by createdAt; any other value compares ShareItem by
        // kind. Passing the other type throws ClassCastException.
        switch (this.sortKey) {
            case 0:
                UploadTask firstTask = (UploadTask) obj;
                UploadTask secondTask = (UploadTask) obj2;
                return v3_2.a(firstTask.createdAt, secondTask.createdAt);
            default:
                ShareItem firstItem = (ShareItem) obj;
                ShareItem secondItem = (ShareItem) obj2;
                return v3_2.a(firstItem.kind, secondItem.kind);
        }
    }
}
