// Stand-in for Fresco's BufferedDiskCache (its disk storage is internal): writes each encoded image to a
// file in a folder, named by the hash of the key's URI.
package Y3;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.StagingArea;
import com.facebook.imagepipeline.image.EncodedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class b_2 {
    public final File dir;
    public final StagingArea g;

    public b_2(File dir, StagingArea stagingArea) {
        this.dir = dir;
        this.g = stagingArea;
    }

    public void e(CacheKey key, EncodedImage image) throws IOException {
        File file = new File(dir, Integer.toHexString(key.getUriString().hashCode()));
        try (InputStream in = image.getInputStreamOrThrow(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
