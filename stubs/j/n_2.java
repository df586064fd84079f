// Stand-in for appcompat's AppCompatDelegate (served, but the members the code reads are private).
package j;

public abstract class n_2 {
}
