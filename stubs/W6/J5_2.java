// Stand-in for ML Kit's detector options (not served); type only.
package W6;

public class J5_2 {
}
