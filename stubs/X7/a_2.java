// Stand-in (origin not in the tree): the source type of TypedDelegate's kind-5 constructor; type only.
package X7;

public class a_2 {
}
