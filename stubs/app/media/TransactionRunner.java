// Stand-in for work-runtime's WorkTagDao_Impl delete statement (internal), under the name the code uses.
// Kind 16 is the delete-tags statement; nothing calls it.
package app.media;

import androidx.work.impl.WorkDatabase_Impl;

public class TransactionRunner {
    public final WorkDatabase_Impl db;
    public final int kind;

    public TransactionRunner(WorkDatabase_Impl db, int kind) {
        this.db = db;
        this.kind = kind;
    }
}
