package app.attrs;

/**
 * Single-entry array, so 0 is its only valid styleable index.
 */
public abstract class ThemeAttributes {
    // Resource ids of the styleable attribute set.
    public static final int[] attrs = {2130968925};
}
