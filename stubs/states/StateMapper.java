// Stand-in for R8's enum-unboxing switch map of the encoder states: the ordinal (state - 1).
package states;

public final class StateMapper {
    private StateMapper() {
    }

    public static int index(int state) {
        return state - 1;
    }
}
