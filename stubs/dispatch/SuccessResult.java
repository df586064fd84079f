// Stand-in for an R8-merged library success value (origin not identified); type only.
package dispatch;

public class SuccessResult {
}
