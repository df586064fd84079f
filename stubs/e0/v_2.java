// Stand-in for CameraX's EncoderImpl byte-buffer input (not served): its state observers and current state.
package e0;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class v_2 {
    public final Map<E.t0_2, Executor> a = new LinkedHashMap<>();
    public messages.Message b;
}
