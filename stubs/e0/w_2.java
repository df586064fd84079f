// Stand-in for a CameraX encoder callback hop (R8-merged); kind 1 is the encode-start notice.
package e0;

public class w_2 implements Runnable {
    private final m_2 callback;
    private final int kind;

    public w_2(m_2 callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onEncodeStart();
    }
}
