// Stand-in for the source of UploadTask kind 13 (library origin unknown), under the name the code uses; type only.
package uploads;

public class UploadSource {
}
