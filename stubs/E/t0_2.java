// Stand-in for CameraX's encoder-input state observer (not served).
package E;

public interface t0_2 extends app.dispatch.Listener {
}
