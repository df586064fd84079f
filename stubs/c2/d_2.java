// Stand-in for an R8-merged library lambda; DispatchTask uses it as a type only.
package c2;

public class d_2 {
}
