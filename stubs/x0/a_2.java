// Stand-in: an interface of a library merged into delegates.TypedDelegate (origin not in the tree); none of
// its members is left in the code.
package x0;

public interface a_2 {
}
