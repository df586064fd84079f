// Stand-in (origin not in the tree): the value TypedDelegate's kind-5 constructor holds.
package G3;

public final class e_2 {
    public final int value;

    public e_2(int value) {
        this.value = value;
    }
}
