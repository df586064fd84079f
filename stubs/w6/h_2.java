// Stand-in for a Play services API owner (the Play services process is not rebuilt); type only.
package w6;

public class h_2 {
}
