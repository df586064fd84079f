// Stand-in for an R8-merged library result callback (origin not identified).
package dispatch;

public interface CallbackHandler {
    void onSuccess(int id, SuccessResult result);

    void onFailure(int id, FailureResult result);
}
