/*
 * Executor contract: getOperations reports a list of strings, and execute takes a batch of
 * operations with a Kotlin continuation.
 */
package app.work;

import java.util.List;

public interface OperationExecutor {
    List<String> getOperations();

    Object execute(List<? extends Operation> operations, kotlin.coroutines.Continuation continuation) throws Exception;
}
