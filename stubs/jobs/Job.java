// Stand-in for a pending CameraX encoder job (not served); type only.
package jobs;

public class Job {
}
