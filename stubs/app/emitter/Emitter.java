// Stand-in for androidx.sqlite's internal database holder (DBRefHolder, merged under this name): keeps
// the database that the open helper last opened.
package app.emitter;

public final class Emitter {
    public final int kind;
    /** The opened database, set by the helper's onOpen. */
    public Object value;

    public Emitter(int kind) {
        this.kind = kind;
    }
}
