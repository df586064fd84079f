package tasks;

import android.net.Uri;

import com.cyvelor.SaveTextFileModule;
import com.facebook.react.bridge.Promise;

/**
 * One deferred body per kind, run on the thread or executor its caller picks.
 */
public final class StartUploadTask implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public StartUploadTask(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // ── small-modules: kind 6, the text save picked in SaveTextFileModule ──
            case 6:
                SaveTextFileModule.writeAndSettle((SaveTextFileModule) a, (Promise) b, (Uri) c, (String) d);
                return;
            // ── end small-modules ──
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
