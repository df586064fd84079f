// Stand-in: a cancel listener of a library merged into delegates.TypedDelegate (origin not in the tree).
package o;

public interface m_2 {
    void onCancel();
}
