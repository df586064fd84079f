// Stand-in for work-runtime's WorkTagDao_Impl insertion adapter (internal), under the name the code uses.
// Kind 6 is the WorkTag insertion adapter; nothing calls it.
package app.media;

import androidx.work.impl.WorkDatabase_Impl;

public class QueryRunner {
    public final WorkDatabase_Impl db;
    public final int kind;

    public QueryRunner(WorkDatabase_Impl db, int kind) {
        this.db = db;
        this.kind = kind;
    }
}
