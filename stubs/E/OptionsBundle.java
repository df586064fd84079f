// Stand-in for CameraX's OptionsBundle (not served): options with their values and priorities.
package E;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class OptionsBundle {
    protected final Map<Option, Object> values = new LinkedHashMap<>();
    protected final Map<Option, OptionPriority> priorities = new LinkedHashMap<>();

    /** from: an immutable copy */
    public static OptionsBundle c(MutableOptionsBundle source) {
        OptionsBundle copy = new OptionsBundle();
        copy.values.putAll(source.values);
        copy.priorities.putAll(source.priorities);
        return copy;
    }

    public Object get(Option option) {
        return values.get(option);
    }

    public Set<Option> options() {
        return Collections.unmodifiableSet(values.keySet());
    }
}
