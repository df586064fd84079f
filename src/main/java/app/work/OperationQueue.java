package app.work;

public interface OperationQueue {
    Object awaitInitialized(wa.c_2 continuation);

    <T extends Operation> boolean containsInstanceOf(Na.b_2 type);

    /**
     * Both enqueue variants take flush, and only enqueueAndWait returns a result.
     */
    void enqueue(Operation operation, boolean flush);

    Object enqueueAndWait(Operation operation, boolean flush, wa.c_2 continuation);

    void forceExecuteOperations();
}
