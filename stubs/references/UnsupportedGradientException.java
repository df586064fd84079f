// Stand-in for Kotlin's NoWhenBranchMatchedException (not served in this form), under the name the code uses.
package references;

public class UnsupportedGradientException extends RuntimeException {
    public UnsupportedGradientException() {
    }
}
