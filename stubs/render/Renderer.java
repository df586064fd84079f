// Stand-in for a CameraX preview renderer (not served): the preview that owns it.
package render;

public class Renderer {
    public final Object owner;

    public Renderer(Object owner) {
        this.owner = owner;
    }
}
