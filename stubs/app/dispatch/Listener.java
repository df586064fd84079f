// Stand-in for CameraX's Observable.Observer (not served), under the name the code uses.
package app.dispatch;

public interface Listener {
    void onMessage(messages.Message message);
}
