// Stand-in for a Play services session service (the Play services process is not rebuilt); type only.
package U6;

public interface e_2 {
}
