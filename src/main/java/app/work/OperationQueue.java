/*
 * Queue contract for Operation instances: a plain enqueue and a waiting enqueue, each with a flush
 * flag, plus a type membership check, an initialization wait and a forced run.
 */
package app.work;

public interface OperationQueue {
    Object awaitInitialized(kotlin.coroutines.Continuation continuation);

    <T extends Operation> boolean containsInstanceOf(kotlin.reflect.KClass type);

    void enqueue(Operation operation, boolean flush);

    Object enqueueAndWait(Operation operation, boolean flush, kotlin.coroutines.Continuation continuation);

    void forceExecuteOperations();
}
