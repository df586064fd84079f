// Stand-in for an R8-merged library failure value (origin not identified); type only.
package dispatch;

public class FailureResult {
}
