// Stand-in for ML Kit's client type (not served).
package W6;

public enum I5_2 {
    TYPE_THICK,
    TYPE_THIN
}
