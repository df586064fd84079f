// Stand-in for React Native's background gradient spec (not served), under the name the code uses.
package util;

public abstract class GradientSpec {
}
