// Stand-in for Media3's HandlerWrapper (a private of the served library).
package common;

import android.os.Handler;

public class Worker {
    public final Handler handler;

    public Worker(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }
}
