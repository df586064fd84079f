// Stand-in for CameraX's exposure-compensation capture-result listener (not served): the index it waits
// for and the job it completes.
package camera2;

public class PreviewBuilder {
    public final int index;
    public final concurrent.Job job;

    public PreviewBuilder(int index, concurrent.Job job) {
        this.index = index;
        this.job = job;
    }
}
