// Stand-in for Play services' restore-credential service interface (the Play services process is not rebuilt).
package t6;

public interface c_2 {
}
