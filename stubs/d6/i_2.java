// Stand-in for Google datatransport's EventInternal (not served); type only.
package d6;

public class i_2 {
}
