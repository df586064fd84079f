// Stand-in for the store of UploadTask kind 13 (library origin unknown), under the name the code uses: a
// store bound to its source; nothing reads it.
package uploads;

public class UploadStore {
    public final UploadSource source;

    private UploadStore(UploadSource source) {
        this.source = source;
    }

    public static Object create(UploadSource source) {
        return new UploadStore(source);
    }
}
