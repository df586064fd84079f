// Stand-in for a CameraX observer-map notifier (R8-merged, origin not identified): hands a value to the
// entry's consumer on the entry's executor.
package B1;

import androidx.core.util.Consumer;
import java.util.Map;
import java.util.concurrent.Executor;

public class d_2 {
    @SuppressWarnings("unchecked")
    public void w(O.o_2 value, Map.Entry<?, ?> entry) {
        Consumer<Object> consumer = (Consumer<Object>) entry.getKey();
        ((Executor) entry.getValue()).execute(() -> consumer.accept(value));
    }
}
