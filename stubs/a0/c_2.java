// Stand-in for CameraX's AudioSource (not served): its state (1 CONFIGURED, 2 STARTED, 3 RELEASED) and the
// recording callback with its executor.
package a0;

import java.util.concurrent.Executor;

public class c_2 {
    public int g = 1;
    public Executor j;
    public X3.a_2 k;
}
