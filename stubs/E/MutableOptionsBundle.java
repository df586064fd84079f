// Stand-in for CameraX's MutableOptionsBundle (not served).
package E;

public class MutableOptionsBundle extends OptionsBundle {
    /** create */
    public static MutableOptionsBundle d() {
        return new MutableOptionsBundle();
    }

    /** insertOption */
    public <T> void q(Option option, T value) {
        p(option, OptionPriority.OPTIONAL, value);
    }

    /** insertOption with a priority: an ALWAYS_OVERRIDE value gives way only to another ALWAYS_OVERRIDE. */
    public <T> void p(Option option, OptionPriority priority, T value) {
        if (priorities.get(option) == OptionPriority.ALWAYS_OVERRIDE && priority != OptionPriority.ALWAYS_OVERRIDE) {
            return;
        }
        values.put(option, value);
        priorities.put(option, priority);
    }
}
