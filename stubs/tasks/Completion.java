// Stand-in for a bolts continuation (inside React Native, not served); kind 0 hands the outcome to an emitter.
package tasks;

public class Completion {
    private final emitters.Emitter emitter;
    private final int kind;

    public Completion(emitters.Emitter emitter, int kind) {
        this.emitter = emitter;
        this.kind = kind;
    }

    public void onComplete(Result task) {
        if (task.cancelled) {
            emitter.onCancelled();
        } else if (task.getError() != null) {
            emitter.onError(task.getError());
        } else {
            emitter.onResult(task.result);
        }
    }
}
